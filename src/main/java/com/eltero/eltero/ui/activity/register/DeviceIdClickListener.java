package com.eltero.eltero.ui.activity.register;

import android.provider.Settings;
import android.view.View;

final class DeviceIdClickListener implements View.OnClickListener {
	final RegisterActivity activity;
	private final String phoneNumber;

	DeviceIdClickListener(RegisterActivity activity, String phoneNumber) {
		this.activity = activity;
		this.phoneNumber = phoneNumber;
	}

	@Override
	public final void onClick(View v) {
		// The device's ANDROID_ID from secure settings is sent as the identifier, and the dialog
		// closes only after startRegisterTask returns.
		String android_id = Settings.Secure.getString(v.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		RegisterActivity.startRegisterTask(activity, phoneNumber, android_id);
        activity.dialog.dismiss();
	}
}
