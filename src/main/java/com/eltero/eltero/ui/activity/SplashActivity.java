package com.eltero.eltero.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.actionbarsherlock.app.SherlockActivity;
import com.eltero.eltero.R;
import com.eltero.eltero.contact.ProfileModel;
import com.eltero.eltero.service.ElteroMessagingService;

/**
 * Launch screen. It records state in the "ELTERO" preferences under SPLASH_CURRENT_ACTIVITY_KEY: 2
 * once a profile exists, -1 otherwise, unless an activation is pending (0 or 1, which
 * ActivateActivity records, so SplashNavigator resumes it).
 */
public class SplashActivity extends SherlockActivity {

	public static int currentActivity = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT < 16) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		} else {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}

		setContentView(R.layout.activity_splash);

		SharedPreferences preference = this.getSharedPreferences("ELTERO", 0);
		currentActivity = preference.getInt("SPLASH_CURRENT_ACTIVITY_KEY",-1);
		if (ProfileModel.isProfileExist(this)) {
			// registration is done
			SharedPreferences.Editor spe = preference.edit();
			// clear() removes every key in the "ELTERO" preferences, not only the splash key.
			spe.clear();
			spe.putInt("SPLASH_CURRENT_ACTIVITY_KEY", 2);
			spe.apply();
			currentActivity = 2;
		}

		if (!ProfileModel.isProfileExist(this) && currentActivity != 0 && currentActivity != 1) {

			SharedPreferences.Editor spe = preference.edit();
			spe.clear();
			spe.putInt("SPLASH_CURRENT_ACTIVITY_KEY", -1);
			spe.apply();
			currentActivity = -1;

			Intent service = new Intent(this,ElteroMessagingService.class);
			service.putExtra("MODE", 33);
			startService(service);
		}
		

		// A "from" extra ends the process right after the state above is recorded, without
		// navigating anywhere.
		if (getIntent().getStringExtra("from") != null) {
			System.exit(0);
			return;
		}
		String intentStringExtra = getIntent().getStringExtra("SPLASH_KEY");
		if (intentStringExtra == null) {
			// Waits 850 ms when registered and 2000 ms otherwise. A SPLASH_KEY extra skips
			// navigation entirely.
			int pause = 2000;
			if (currentActivity == 2) {
				pause = 850;
			}
			new Handler().postDelayed(new SplashNavigator(SplashActivity.this,preference), pause);
		}
	}
	
}
