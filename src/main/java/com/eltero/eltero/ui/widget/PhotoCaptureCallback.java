/*
 * Camera host for CameraFragment that decides where a taken photo goes. saveImage reads the
 * "takeCamera_PHOTO" extra from the hosting activity's launch intent and treats a missing extra as
 * 0. It hands the raw bytes over through a static field of the receiving activity, not an intent
 * extra. Values 0, 1 and 3 return RESULT_OK to the caller and finish. Value 2 opens DisplayWidget
 * first. Other values drop the bytes and leave the activity open. useFrontFacingCamera reads the
 * flag that CameraFragment.newInstance stored.
 */
package com.eltero.eltero.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.commonsware.cwac.camera.CameraHost;
import com.commonsware.cwac.camera.SimpleCameraHost;
import com.eltero.eltero.ui.activity.contact.ContactActivity;
import com.eltero.eltero.ui.activity.group.GroupEditActivity;
import com.eltero.eltero.ui.activity.option.EditActivity;

final class PhotoCaptureCallback extends SimpleCameraHost
{
    final CameraFragment fragment;

    public PhotoCaptureCallback ( CameraFragment cameraFragment, Context context )
    {
        super( context );
        fragment = cameraFragment;
    }

    public final void onCameraFail ( CameraHost.FailureReason e )
    {
        super.onCameraFail( e );
        // super.onCameraFail runs first, and then a long toast tells the user the camera is
        // unavailable.
        Toast.makeText( fragment.getActivity(), "Sorry, but you cannot use the camera now!", Toast.LENGTH_LONG )
                        .show();
    }

    public final void saveImage ( byte[] data )
    {
        int type = fragment.getActivity().getIntent().getIntExtra( "takeCamera_PHOTO", 0 );

        switch ( type )
        {
        case 0:
            EditActivity.avatarBytes = data;
            fragment.getActivity().setResult( fragment.getActivity().RESULT_OK );
            fragment.getActivity().finish();
            break;

        case 1:
            GroupEditActivity.photoBytes = data;
            fragment.getActivity().setResult( fragment.getActivity().RESULT_OK );
            fragment.getActivity().finish();
            break;

        case 2:
            Intent displayIntent = new Intent( fragment.getActivity(), DisplayWidget.class );
            DisplayWidget.imageBytes = data;
            displayIntent.putExtra( "imageAction", 3 );
            displayIntent.putExtra( "imageTitle", "Send photo" );
            // FLAG_ACTIVITY_FORWARD_RESULT makes DisplayWidget return its result to whoever
            // started this camera activity, which is finished right after.
            displayIntent.setFlags( Intent.FLAG_ACTIVITY_FORWARD_RESULT );
            fragment.startActivity( displayIntent );
            fragment.getActivity().finish();
            break;

        case 3:
            ContactActivity.pendingImageBytes = data;
            fragment.getActivity().setResult( fragment.getActivity().RESULT_OK );
            fragment.getActivity().finish();
            break;

        default:
            break;
        }
    }

    public final boolean useFrontFacingCamera ()
    {
        return this.fragment.getArguments().getBoolean( "com.commonsware.cwac.camera.demo.USE_FFC" );
    }
}
