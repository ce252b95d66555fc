package com.eltero.eltero;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void appManifestAndResourceTableLoad() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("com.eltero.eltero", context.getPackageName());
        assertEquals("Eltero", context.getString(R.string.app_name));
    }
}
