/*
 * Shows the app's license texts, read from two raw resources and joined with headings and
 * separators, under a header whose back arrow closes the screen. The header's online icon is set
 * from AppSettings.online in onResume. LicenseReceiver broadcasts then keep it current until
 * onPause unregisters the receiver.
 */
package com.eltero.eltero.ui.activity.option;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.eltero.eltero.R;
import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.util.DebugLog;

import java.io.InputStream;

public class LicenseActivity extends SherlockActivity implements View.OnClickListener {
	private static String		TAG			= "LicenseActivity";
	private TextView			headerLogo;
	private TextView			headerTitle;
	private TextView			licenseText;
	private BroadcastReceiver	receiver	= new LicenseReceiver(this);

	/**
	 * Updates the header's online indicator.
	 * 
	 * @param status
	 *            whether the profile is available
	 */
	final void updateStatus(boolean status)
	{
		if (status) {
			this.headerLogo.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_action_navigation_previous_item, 0,
					R.drawable.ic_hyppme_online, 0);
		} else {
			this.headerLogo.setCompoundDrawablesWithIntrinsicBounds(
					R.drawable.ic_action_navigation_previous_item, 0,
					R.drawable.ic_hyppme_offline, 0);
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
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_license);

		// header
		headerLogo = (TextView) findViewById(R.id.header_logo);
		headerLogo.setOnClickListener(this);

		// header title
		headerTitle = (TextView) findViewById(R.id.headerTitle);
		headerTitle.setText(getResources().getString(R.string.menu_license));

		// License
		licenseText = (TextView) findViewById(R.id.txt_license);
		// Each raw resource is copied into a byte array sized by available() and filled by a
		// single read. new String then decodes the bytes with the platform default charset.
		try {
			InputStream inputStream = getResources().openRawResource(
					R.raw.lgplv3_license);
			byte[] pjsip_license = new byte[inputStream.available()];
			inputStream.read(pjsip_license);

			InputStream inputStreamApache = getResources().openRawResource(
					R.raw.apachev2_license);
			byte[] apache_license = new byte[inputStreamApache.available()];
			inputStreamApache.read(apache_license);

			// The text runs in this order: separator, Apache heading and text, separator, pjsip
			// heading with the LGPL resource's text, separator. Blank lines set each part off.
			licenseText.setText(getResources().getString(
					R.string.license_seperator)
					+ "\n\n"
					+ getResources().getString(R.string.license_apache)
					+ "\n\n"
					+ new String(apache_license)
					+ "\n\n"
					+ getResources().getString(R.string.license_seperator)
					+ "\n\n"
					+ getResources().getString(R.string.license_pjsip)
					+ "\n\n"
					+ new String(pjsip_license)
					+ "\n\n"
					+ getResources().getString(R.string.license_seperator));
		} catch (Exception e) {
			// Any failure while reading, such as a missing resource, replaces the whole text with
			// licenses_error.
			e.getMessage();
			DebugLog.logDebug();
			licenseText.setText(getResources().getString(
					R.string.licenses_error));
		}
	}

	@Override
	public void onPause()
	{
		unregisterReceiver(receiver);
		super.onPause();
	}

	@Override
	public void onResume()
	{
		updateStatus(AppSettings.getInstance().online);
		// The receiver is registered only after updateStatus has set the icon from the stored
		// value, so later broadcasts overwrite that value.
		registerReceiver(receiver, new IntentFilter("com.eltero.eltero.profile.availability"));
		super.onResume();
	}
}
