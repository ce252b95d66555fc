/*
 * Binds the call screen to the SIP service. On connection it fetches the service's calls and
 * adopts each active one as the current session. For each it fills the caller fields, sets the
 * speaker state, hands a CallUiUpdater to runOnUiThread, shows the ongoing-call notification and
 * records the call. If no session is active, it stops the service, clears call state and closes
 * the screen. The work runs under activity.lock, and disconnection only drops the session list.
 */
package com.eltero.eltero.ui.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.view.View;

import com.normetix.api.ISipService;
import com.normetix.api.SipCallSession;
import com.normetix.api.SipUri;
import com.normetix.service.SipService;
import com.eltero.eltero.R;
import com.eltero.eltero.api.GlobalNotifier;
import com.eltero.eltero.contact.CallModel;
import com.eltero.eltero.contact.ContactModel;
import com.eltero.eltero.util.DebugLog;

final class SipServiceConnection implements ServiceConnection {
	final CallActivity activity;

	SipServiceConnection(CallActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName comp, IBinder binder) {
		boolean hasActiveCall = false;

		// The binder is converted before taking the lock; the null check inside the lock decides
		// whether any work is done.
		activity.sipService = ISipService.Stub.asInterface(binder);
		synchronized (activity.lock) {
			if (activity.sipService != null) {
				try {
					activity.activeSessions = activity.sipService.getCalls();
					if (activity.activeSessions != null) {
						// Every active session is processed in turn, so if several are active, the
						// last one processed remains currentSession.
						for (SipCallSession sess : activity.activeSessions) {
							String sessionMessage = "connection CallId: "
									+ sess.getCallId() + "#" + sess.isActive();
							DebugLog.logDebug();
							if (sess.isActive()) {
								activity.currentSession = sess;
								activity.callerName = SipUri
										.getDisplayedSimpleContact(activity.currentSession
												.getRemoteContact().toString());
								activity.callerNumber = ContactModel.getContactDisplayName(
										activity, activity.callerName);
								String speakerMessage = "connection speaker: "
										+ activity.callerName;
								DebugLog.logDebug();
								// The voice-quality test contact starts with the speaker on
								// (onTrigger 9 and the selected icon). Any other caller starts
								// with it off (onTrigger 10). The label reads the phone string in
								// both branches.
								if (activity.callerName
										.equalsIgnoreCase("checkvoicequality")) {
									activity.speakerOn = true;
									activity.speakerButton
											.setImageResource(R.drawable.ic_device_access_volume_selected);
									activity.speakerButton
											.setBackgroundResource(R.drawable.btn_green_curve);
									activity.speakerText.setText(activity
											.getResources().getString(
													R.string.phone));
									activity.onTrigger(9,
											activity.currentSession);
								} else {
									activity.speakerOn = false;
									activity.speakerButton
											.setImageResource(R.drawable.ic_device_access_volume_on);
									activity.speakerButton
											.setBackgroundResource(R.drawable.btn_white_curve_normal);
									activity.speakerText.setText(activity
											.getResources().getString(
													R.string.phone));
									activity.onTrigger(10,
											activity.currentSession);
								}

								// The updater renders status, avatar and timers from the fields
								// set just above, so those fields must be assigned before this
								// call.
								activity.runOnUiThread(new CallUiUpdater(
										activity));
								GlobalNotifier.showOngoingCallNotification(activity,
										activity.callerName,
										activity.currentSession);
								if (activity.currentSession.isIncoming()) {
									activity.shouldReport = true;
									activity.statusText.setText(activity
											.getResources().getString(
													R.string.incoming));
									activity.statusText
											.setVisibility(View.VISIBLE);
									try {
										// replace removes every "+" in callerName, not only a
										// leading one. For example, "+4412345" becomes "4412345"
										// before it is logged.
										if (activity.callerName
												.startsWith("+")) {
											activity.callerName = activity.callerName
													.replace("+", "");
										}
									} catch (Exception e) {
										e.getMessage();
										DebugLog.logError();
									}

									// An incoming call is logged as missed as soon as it appears.
									// callDirection then holds the ID CallModel reports for the
									// current call.
									CallModel.insertAsMisscallByContactNumber(activity,
											activity.callerName);
									activity.callDirection = CallModel
											.getCurrentCallId(activity);
								} else {
									activity.shouldReport = false;
									// The row SipCallManager logged for this call gets its duration on close.
									activity.callDirection = CallModel
											.getCurrentCallId(activity);
									activity.statusText.setText(activity
											.getResources().getString(
													R.string.calling));
									activity.statusText
											.setVisibility(View.VISIBLE);
									activity.callLayout.setVisibility(View.GONE);
									activity.endButton
											.setVisibility(View.VISIBLE);
								}

								hasActiveCall = true;
							}
						}
						// When no session is active, the service is stopped and the screen closes
						// instead of showing a stale call.
						if (!hasActiveCall) {
							DebugLog.logDebug();
							activity.stopService(new Intent(activity,
									SipService.class));
							activity.activeSessions = null;
							CallActivity.clearCallState(activity);
							activity.finish();
						}

					}
				} catch (Exception e) {
					// Errors, such as a failed remote getCalls, are only logged, and the screen is
					// left as it is.
					String errorMessage = "connection Exception: "
							+ e.getMessage();
					DebugLog.logWarning();
				}

			} else {
				DebugLog.logDebug();
			}
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName comp) {
		// Only the session list is dropped; currentSession and the caller fields keep their last
		// values.
		activity.activeSessions = null;
	}
}
