package com.eltero.eltero.ui.widget;

import android.os.Bundle;

import com.commonsware.cwac.camera.a.a_2;

/**
 * Camera screen fragment. The front-camera choice is passed in through arguments.
 */
public final class CameraFragment extends a_2
{
    static CameraFragment newInstance ( boolean useFFC )
    {
        CameraFragment cf = new CameraFragment();
        Bundle args = new Bundle();

        // This key must match the one read in PhotoCaptureCallback.k().
        args.putBoolean( "com.commonsware.cwac.camera.demo.USE_FFC", useFFC );
        cf.setArguments( args );

        return cf;
    }

    public final void onCreate ( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        // The callback is installed after super.onCreate, so getActivity() is already available.
        a = new PhotoCaptureCallback( this, getActivity() );
    }
}
