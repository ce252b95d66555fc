/*
 * Logs the stored account in on a service thread. On success it fills AppSettings, the profile
 * database and the preferences before connect runs, so the XMPP session starts with the fresh salt
 * and account data. Work for the screens (the outdated-version prompt, roaming results, the
 * duplicate-login refresh) goes to the main thread as small task objects built with this task,
 * through the handler or MainActivity. Every run that gets past the early returns and the
 * null-reply check ends by broadcasting the current connection state.
 */
package com.eltero.eltero.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import com.eltero.eltero.api.ApiEndpoints;
import com.eltero.eltero.api.AppSettings;
import com.eltero.eltero.contact.ProfileModel;
import com.eltero.eltero.net.HttpHelper;
import com.eltero.eltero.ui.activity.MainActivity;
import com.eltero.eltero.util.ConnectionCheck;
import com.eltero.eltero.util.DebugLog;
import com.eltero.eltero.util.PreferenceStore;

/**
 * Logs the stored account in (loginUrl) and copies the reply into the profile and AppSettings:
 * salt, account type, credit, version check, link and SMS flags; then the XMPP session starts
 * (ElteroMessagingService.connect). from names the caller; "roaming" also fetches the roaming
 * number. A refused login with duplicate "true" means the number was activated on another device.
 */
final class ReloginTask implements Runnable {
	final ElteroMessagingService service;
	private final String from;
	/**
	 * Bound to the main looper, so the posted tasks run on the UI thread whichever thread runs
	 * this task.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	ReloginTask(ElteroMessagingService service, String from) {
		this.service = service;
		this.from = from;
	}

	@Override
	public final void run() {
		AppSettings settings = AppSettings.getInstance();
		String logMessage = "relogin from: " + from;
		DebugLog.logDebug();

		if (settings.phoneNumber == null) {
			// Loaded only while the settings hold no number; if the number is still null
			// afterwards, the task returns.
			settings.loadProfile(service);
		}
		// Not registered yet, or no network: NetworkChangeReceiver starts the next attempt.
		if (settings.phoneNumber == null || !ConnectionCheck.isConnected(service)) {
			return;
		}

		try {
			// The installed version name is sent with the login, and the reply judges it through
			// is_latest.
			settings.version = service.getPackageManager().getPackageInfo(service.getPackageName(), 0).versionName;

			JSONObject request = new JSONObject();
			request.put("login", settings.phoneNumber);
			request.put("password", settings.password);
			request.put("version", settings.version);
			JSONObject reply = HttpHelper.sendObject(ApiEndpoints.loginUrl, request);
			if (reply == null) {
				DebugLog.logError();
				return;
			}

			if (reply.getString("status").equalsIgnoreCase("true")) {
				service.connectTimer.cancel();

				settings.salt = reply.optString("salt");
				settings.accountType = reply.optString("account_desc");
				ProfileModel.updateAccountType(service, reply.optString("account_type"), settings.accountType);
				PreferenceStore.editCreditBalance(service, reply.optString("balance"));
				PreferenceStore.editCreditExpiry(service, reply.optString("expiry"));

				// Only an explicit "false" marks the version outdated; a missing or other value
				// counts as latest, and no prompt is posted.
				boolean latest = !reply.optString("is_latest").equalsIgnoreCase("false");
				PreferenceStore.editProfileVersion(service, latest);
				if (!latest) {
					handler.post(new RoamingRestartTask(this));
				}

				settings.isLinked = reply.optString("is_link").equalsIgnoreCase("true");
				ProfileModel.updateProfileSetting(service, 2, settings.isLinked);
				settings.smsEnabled = reply.optString("sms_enabled").equalsIgnoreCase("true");
				ProfileModel.updateProfileSetting(service, 1, settings.smsEnabled);

				if ("roaming".equals(from)) {
					// Runs on this same thread before connect, so the connection waits for the
					// roaming request to finish.
					fetchRoamingNumber(settings);
				}
				service.connect();
			} else if (reply.optString("duplicate").equalsIgnoreCase("true")) {
				if (MainActivity.activity != null) {
					MainActivity.activity.runOnUiThread(new MainActivityRefreshTask(this));
				}
			} else {
				logMessage = "relogin refused: " + reply.optString("message");
				DebugLog.logError();
			}
		} catch (Exception e) {
			logMessage = "relogin Exception: " + e.getMessage();
			DebugLog.logError();
		}

		// Sent after success, refusal or exception, carrying jabberConnected as it is now; the
		// early returns and a null reply skip it.
		Intent intent = new Intent("com.eltero.eltero.profile.availability");
		intent.putExtra("availability", service.jabberConnected);
		service.sendBroadcast(intent);
	}

	/**
	 * Stores the account's roaming number and tells WebActivity (option.roaming), which then dials
	 * the forwarding code.
	 */
	private void fetchRoamingNumber(AppSettings settings) {
		try {
			JSONObject request = new JSONObject();
			request.put("login", settings.phoneNumber);
			request.put("password", settings.password);
			JSONObject reply = HttpHelper.sendObject(ApiEndpoints.roamingUrl, request);
			// A missing reply or result gives "", which takes the error branch even when the
			// status is "true".
			String number = reply == null ? "" : reply.optString("result");
			if (reply != null && reply.optString("status").equalsIgnoreCase("true") && number.length() > 0) {
				// Stored before the UI task and the broadcast, so both see the new number.
				PreferenceStore.editRoaming(service, true, number);
				handler.post(new RoamingEnableTask(this));
				service.sendBroadcast(new Intent("com.eltero.eltero.option.roaming"));
			} else {
				handler.post(new RoamingErrorTask(this));
			}
		} catch (Exception e) {
			String logMessage = "roaming Exception: " + e.getMessage();
			DebugLog.logError();
			// Exceptions post their own notify task, separate from the one for a refused or empty
			// result.
			handler.post(new RoamingErrorNotifyTask(this));
		}
	}
}
