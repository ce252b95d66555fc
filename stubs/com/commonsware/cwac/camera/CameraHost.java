// Stand-in for CWAC-Camera's CameraHost (com.commonsware.cwac.camera), which is not served:
// what a CameraFragment asks of and hands to its host.
package com.commonsware.cwac.camera;

public interface CameraHost {

	enum FailureReason { UNKNOWN }

	void onCameraFail(FailureReason reason);

	/** Receives a taken picture as JPEG bytes. */
	void saveImage(byte[] image);

	boolean useFrontFacingCamera();
}
