/*
 * Activity that hosts a camera view as a CameraFragment in R.id.container and keeps the screen on
 * while it is shown. onCreate wires the capture and flash buttons, and also the switch button when
 * the device has more than one camera. Flash starts as "off" on every creation. The landscape lock
 * is saved with the instance state and restored to the active fragment.
 */
package com.eltero.eltero.ui.widget;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.eltero.eltero.R;

public class CameraWidget extends SherlockFragmentActivity {
	
    CameraFragment fragment = null;
    
    CameraFragment backupFragment = null;
    
    /**
     * The fragment currently in the container. onRestoreInstanceState passes it the landscape
     * lock.
     */
    CameraFragment active = null;
	
	private ImageButton captureButton;
	
	ImageButton switchButton;
	
	ImageButton flashButton;
	
	String flashMode;
	 
	/**
	 * Evaluated once when the activity object is built, from the camera count reported by the
	 * platform.
	 */
	private boolean multipleCameras = Camera.getNumberOfCameras()>1;
	
    private boolean lockLandscape = false;
	
	boolean captured = false;
	
	int cameraId = 1;

	static void markCaptured(CameraWidget widget) {
		widget.captured = true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
	    
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    
        setContentView(R.layout.widget_camera);

		captureButton = (ImageButton)findViewById(R.id.take_camera);
		captureButton.setOnClickListener(new CaptureClickListener(this));
		
		switchButton = (ImageButton)findViewById(R.id.switch_camera);
		flashButton = (ImageButton)findViewById(R.id.flash_camera);
		flashButton.setOnClickListener(new FlashToggleListener(this));
		flashMode = "off";
			
		// Both branches place the same new fragment. Only the switch button's visibility and
		// listener differ.
		if (multipleCameras) {
			switchButton.setVisibility(View.VISIBLE);
			active = CameraFragment.newInstance(false);
			getSupportFragmentManager().beginTransaction().replace(R.id.container, active).commit();
			switchButton.setOnClickListener(new CameraSwitchListener(this));						
		} else {		
			switchButton.setVisibility(View.GONE);
			active = CameraFragment.newInstance(false);
			getSupportFragmentManager().beginTransaction().replace(R.id.container, active).commit();
		}
	}
	
    @Override
    public void onRestoreInstanceState(Bundle state) {
		// This runs after onCreate, so active already holds the fragment that receives the
		// restored lock.
		this.lockLandscape = state.getBoolean("lock_to_landscape");
		
		if (active != null) {
			active.setLockToLandscape(lockLandscape);
		}
    }
    
	@Override
	public void onSaveInstanceState(Bundle state) {
		// Written under the same key that onRestoreInstanceState reads back.
		state.putBoolean("lock_to_landscape", this.lockLandscape);
	}	
}
