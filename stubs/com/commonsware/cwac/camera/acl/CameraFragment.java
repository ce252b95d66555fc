// Stand-in for CWAC-Camera's ActionBarSherlock CameraFragment (com.commonsware.cwac.camera.acl), which
// is not served. The camera is a device: this fragment shows a plain preview area and, on takePicture(),
// hands its host a JPEG it encodes from a solid picture, sized for the chosen camera (front 480x640,
// rear 640x480) and lit by the flash mode ("on" gives a light picture, other modes a dark one).
package com.commonsware.cwac.camera.acl;

import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.commonsware.cwac.camera.CameraHost;

import java.io.ByteArrayOutputStream;

public class CameraFragment extends SherlockFragment {

	private CameraHost host;
	private String flashMode = "off";
	private boolean lockToLandscape;

	public void setHost(CameraHost host) {
		this.host = host;
	}

	public CameraHost getHost() {
		return host;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View preview = new View(getActivity());
		preview.setBackgroundColor(Color.BLACK);
		return preview;
	}

	@Override
	public void onResume() {
		super.onResume();
		applyOrientationLock();
	}

	/** "on", "off" or "auto". */
	public void setFlashMode(String flashMode) {
		this.flashMode = flashMode;
	}

	public void setLockToLandscape(boolean lockToLandscape) {
		this.lockToLandscape = lockToLandscape;
		applyOrientationLock();
	}

	private void applyOrientationLock() {
		if (getActivity() != null) {
			getActivity().setRequestedOrientation(lockToLandscape ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
					: ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		}
	}

	public void takePicture() {
		if (host == null) {
			return;
		}
		boolean front = host.useFrontFacingCamera();
		Bitmap picture = Bitmap.createBitmap(front ? 480 : 640, front ? 640 : 480, Bitmap.Config.ARGB_8888);
		picture.eraseColor("on".equals(flashMode) ? Color.LTGRAY : Color.DKGRAY);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		boolean encoded = picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		picture.recycle();
		if (encoded) {
			host.saveImage(jpeg.toByteArray());
		} else {
			host.onCameraFail(CameraHost.FailureReason.UNKNOWN);
		}
	}
}
