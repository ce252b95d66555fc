/*
 * Mirrors the telephony call-forwarding indicator into the app. On each change the same boolean is
 * written to three places: the stored profile roaming preference, the activity's roaming toggle
 * and the shared AppSettings.callForwardingEnabled flag. After that, all three match the last
 * indicator the listener saw.
 */
package com.eltero.eltero.ui.activity;

import android.telephony.PhoneStateListener;

import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.util.PreferenceStore;

public final class CallForwardingListener extends PhoneStateListener {
	final WebActivity activity;

	public CallForwardingListener(WebActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCallForwardingIndicatorChanged(boolean cfi) {
		AppSettings settings = AppSettings.getInstance();
		if (cfi) {
			PreferenceStore.editProfileRoaming(activity,
					true);
			activity.roamingToggle.setChecked(true);
			settings.callForwardingEnabled = true;
		} else {
			PreferenceStore.editProfileRoaming(activity,
					false);
			activity.roamingToggle.setChecked(false);
			settings.callForwardingEnabled = false;
		}

		super.onCallForwardingIndicatorChanged(cfi);
	}

}
