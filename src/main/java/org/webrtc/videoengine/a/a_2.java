/*
 * Subclass of e marked for Honeycomb and later, holding a SurfaceTexture field that starts null.
 */
package org.webrtc.videoengine.a;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public final class a_2 extends e {
    
    private SurfaceTexture b = null;
}
