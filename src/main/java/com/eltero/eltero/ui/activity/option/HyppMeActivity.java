/*
 * Shows an about screen with a header online indicator, the app logo, a license link and a new
 * version prompt. Clicks on the header, logo, license text and update button all go through the
 * single onClick switch. While the screen is resumed, HyppMeReceiver listens for profile
 * availability broadcasts and calls updateStatus. onResume first calls updateStatus with
 * AppSettings.online, because broadcasts sent while the screen is paused are not received.
 */
package com.eltero.eltero.ui.activity.option;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.eltero.eltero.R;
import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.ui.activity.SplashActivity;
import com.eltero.eltero.util.DebugLog;
import com.eltero.eltero.util.PreferenceStore;

public class HyppMeActivity extends SherlockActivity implements View.OnClickListener {
	private TextView			headerLogo;
	private TextView			headerTitle;
	private ImageView			logoImage;
	private TextView			newVersionText;
	private Button				newVersionButton;
	private TextView			licenseText;
	/**
	 * One receiver instance is created with the activity, so the unregister in onPause matches the
	 * instance registered in onResume.
	 */
	private BroadcastReceiver	receiver = new HyppMeReceiver(this);

	/**
	 * Updates the header's online indicator and the new version views.
	 * 
	 * @param status
	 *            whether the profile is available
	 */
	final void updateStatus(boolean status)
	{
		// The right-hand drawable switches between the online and offline icons while the left
		// back arrow stays the same.
		if (status) {
			this.headerLogo.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_action_navigation_previous_item, 0,
					R.drawable.ic_hyppme_online, 0);
		} else {
			this.headerLogo.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_action_navigation_previous_item, 0,
					R.drawable.ic_hyppme_offline, 0);
		}
		// new version
		if (PreferenceStore.isNewVersion(HyppMeActivity.this)) {
			// The update views are hidden when PreferenceStore.isNewVersion returns true and shown
			// otherwise.
			this.newVersionText.setVisibility(View.GONE);
			this.newVersionButton.setVisibility(View.GONE);
		} else {
			this.newVersionText.setVisibility(View.VISIBLE);
			this.newVersionButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed()
	{
		finish();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId()) {
		case R.id.header_logo:
			onBackPressed();
			break;
		case R.id.img_logo:
			// Opens the splash screen with the SPLASH_KEY extra set to SPLASH_ABOUT_US.
			Intent intent = new Intent(this, SplashActivity.class);
			intent.putExtra("SPLASH_KEY", "SPLASH_ABOUT_US");
			startActivity(intent);
			break;
		case R.id.txt_license:
			startActivity(new Intent(this, LicenseActivity.class));
			break;
		case R.id.btn_new_version:
			String app_id = getResources().getString(R.string.app_id);
			Intent browserIntent;
			try {
				// The store app's market scheme is tried first; startActivity throws when no app
				// can handle it, which sends control to the catch.
				browserIntent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + app_id));
				startActivity(browserIntent);
			} catch (Exception e) {
				String message = "onClick Exception: " + e.getMessage();
				DebugLog.logDebug();
				// fall back to the web store when no market app handles the link
				browserIntent = new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id="
								+ app_id));
				startActivity(browserIntent);
			}
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hyppme);

		// header
		headerLogo = (TextView) findViewById(R.id.header_logo);
		// Every view must be looked up here, because onResume runs after onCreate and updateStatus
		// dereferences headerLogo and both new version views.
		headerLogo.setOnClickListener(this);

		// header title
		headerTitle = (TextView) findViewById(R.id.headerTitle);
		headerTitle.setText(getResources().getString(R.string.menu_hyppme));

		// logo
		logoImage = (ImageView) findViewById(R.id.img_logo);
		logoImage.setOnClickListener(this);

		// new version
		newVersionText = (TextView) findViewById(R.id.txt_new_version);
		newVersionButton = (Button) findViewById(R.id.btn_new_version);
		newVersionButton.setOnClickListener(this);

		// License
		licenseText = (TextView) findViewById(R.id.txt_license);
		// Html.fromHtml renders the markup held in the string resource, so the license link text
		// can show formatting.
		licenseText.setText(Html.fromHtml(getResources().getString(
				R.string.txt_license)));
		licenseText.setOnClickListener(this);

	}

	@Override
	public void onPause()
	{
		// The receiver is unregistered in onPause, so no availability broadcast reaches the views
		// while the screen is not in front.
		unregisterReceiver(receiver);
		super.onPause();
	}

	@Override
	public void onResume()
	{
		updateStatus(AppSettings.getInstance().online);
		registerReceiver(receiver, new IntentFilter("com.eltero.eltero.profile.availability"));
		super.onResume();
	}
}
