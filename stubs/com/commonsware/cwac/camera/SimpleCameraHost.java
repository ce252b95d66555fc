// Stand-in for CWAC-Camera's SimpleCameraHost (com.commonsware.cwac.camera), which is not served:
// a CameraHost with defaults for subclasses to override (rear camera, failures logged, pictures kept by
// the subclass).
package com.commonsware.cwac.camera;

import android.content.Context;
import android.util.Log;

public class SimpleCameraHost implements CameraHost {

	private final Context context;

	public SimpleCameraHost(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	protected Context getContext() {
		return context;
	}

	@Override
	public void onCameraFail(FailureReason reason) {
		Log.e("CameraHost", "Camera failure: " + reason);
	}

	@Override
	public void saveImage(byte[] image) {
		// nothing is stored by default; subclasses take the bytes
	}

	@Override
	public boolean useFrontFacingCamera() {
		return false;
	}
}
