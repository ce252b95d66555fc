/*
 * Launches the app through Start.landing with and without a registered number and checks which
 * screen each start lands on.
 */
package com.eltero.eltero;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.eltero.eltero.service.ElteroMessagingService;
import com.eltero.eltero.ui.activity.MainActivity;
import com.eltero.eltero.ui.activity.register.RegisterActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The program's start routes as SplashActivity says: by whether a profile is stored. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void freshInstallLandsOnRegistration() throws Exception {
        Activity screen = Start.landing(null);
        assertEquals(RegisterActivity.class, screen.getClass());
        // After launch, the host must have a running ElteroMessagingService.
        assertNotNull(AppHost.service(ElteroMessagingService.class));
    }

    @Test
    public void storedProfileLandsOnTheTabbedMainScreen() throws Exception {
        // Any number works here, since landing registers it with the backend first.
        Activity screen = Start.landing("60123450001");
        assertEquals(MainActivity.class, screen.getClass());
        for (String tab : new String[] {"chat", "call", "setting"}) {
            assertNotNull(tab, shadowOf(MainActivity.tabHost).getSpecByTag(tab));
        }
        // Of the three tabs, the call tab is the one selected on landing.
        assertEquals("call", MainActivity.tabHost.getCurrentTabTag());
    }
}
