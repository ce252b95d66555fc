/*
 * Extends the library camera fragment. newInstance records in the arguments whether to use the
 * front camera, and onCreate installs a PhotoCaptureCallback host that reads that flag back and
 * receives the captured image.
 */
package com.eltero.eltero.ui.widget;

import android.os.Bundle;

public final class CameraFragment extends com.commonsware.cwac.camera.acl.CameraFragment
{
    static CameraFragment newInstance ( boolean useFFC )
    {
        CameraFragment cf = new CameraFragment();
        Bundle args = new Bundle();

        // This key must match the one read in PhotoCaptureCallback.useFrontFacingCamera().
        args.putBoolean( "com.commonsware.cwac.camera.demo.USE_FFC", useFFC );
        cf.setArguments( args );

        return cf;
    }

    public final void onCreate ( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setHost( new PhotoCaptureCallback( this, getActivity() ) );
    }
}
