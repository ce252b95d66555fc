/*
 * Renders the call screen from CallActivity's fields and its current session. It fills the caller
 * labels and avatar, then maps the session's call state to a status text. In state 5 it starts the
 * duration timer and the poll timer, and in state 6 it tears down timers and call state and
 * finishes the activity. It touches views, so it must run on the UI thread. Any exception escaping
 * the update closes the screen.
 */
package com.eltero.eltero.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.eltero.eltero.R;
import com.eltero.eltero.api.ExternalStorage;
import com.eltero.eltero.contact.ContactModel;
import com.eltero.eltero.util.CallQualityProbe;
import com.eltero.eltero.util.CommonUtils;
import com.eltero.eltero.util.DebugLog;
import com.eltero.eltero.util.ImageUtils;

import java.io.File;
import java.util.Timer;

final class CallUiUpdater implements Runnable {
	final CallActivity activity;

	CallUiUpdater(CallActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		try {

			// The avatar name looked up here is kept in callerUri and used below to build the
			// avatar file path.
			activity.callerUri = ContactModel.getContactAvatarByContactNumber(activity,
					activity.callerName);
			String avatarMessage = "UpdateCallUI callAvatar: "
					+ activity.callerUri;
			DebugLog.logDebug();
			try {
				// nameText shows callerNumber, which SipServiceConnection fills from
				// ContactModel.getContactDisplayName. phoneNumberText shows the dialable form of
				// callerName in parentheses, or is cleared when that form is empty.
				activity.nameText.setText(activity.callerNumber);
				final String iPhoneNumber = CommonUtils
						.toDialableNumber(activity.callerName);
				if (!iPhoneNumber.isEmpty()) {
					activity.phoneNumberText.setText("(" + iPhoneNumber + ")");
				} else {
					activity.phoneNumberText.setText("");
				}
			} catch (Exception e) {
				DebugLog.logException(e);
			}
			try {
				Bitmap bitmap;
				// Fixed directory numbers and the voice-quality test contact get one of two
				// bundled avatars instead of a contact photo. These numbers match the directory
				// list in WebActivityClient.shouldOverrideUrlLoading.
				if (activity.callerName.equalsIgnoreCase("1800555001")
						|| activity.callerName.equalsIgnoreCase("1800555002")
						|| activity.callerName.equalsIgnoreCase("1800555003")
						|| activity.callerName
								.equalsIgnoreCase("checkvoicequality")) {
					bitmap = BitmapFactory.decodeResource(
							activity.getResources(),
							R.drawable.avatar_directory_tmuc);
				} else if (activity.callerName.equalsIgnoreCase("1800555004")
						|| activity.callerName.equalsIgnoreCase("1800555005")
						|| activity.callerName.equalsIgnoreCase("1800555006")
						|| activity.callerName.equalsIgnoreCase("1800555007")) {
					bitmap = BitmapFactory.decodeResource(
							activity.getResources(),
							R.drawable.avatar_directory_tmcs);
				} else {
					if (activity.callerUri != null) {
						// The avatar file is looked for under ExternalStorage.externalDir in the
						// profile media folder. A name without an extension falls back to the
						// default avatar. For example, a name like "abc.jpg" yields the extension
						// "jpg" and is decoded, while "abc" yields an empty extension.
						File cAvatar = new File(ExternalStorage.externalDir
								+ "/HyppMe/Media/HyppMe Profile/",
								activity.callerUri);
						String extension = MimeTypeMap
								.getFileExtensionFromUrl(cAvatar.toURI()
										.toString());

						if (extension == null || extension.length() == 0) {
							bitmap = BitmapFactory.decodeResource(
									activity.getResources(),
									R.drawable.avatar_contact);
						} else {
							bitmap = ImageUtils.decodeSampledBitmap(activity,
									cAvatar.getAbsoluteFile());
						}
					} else {
						bitmap = BitmapFactory.decodeResource(
								activity.getResources(),
								R.drawable.avatar_contact);
					}
				}
				// If decoding yields null, the default contact avatar is used, so the image view
				// is never handed a null bitmap from these branches.
				if (bitmap == null) {
					bitmap = BitmapFactory.decodeResource(
							activity.getResources(),
							R.drawable.avatar_contact);
				}
				activity.avatarImage.setImageBitmap(bitmap);

			} catch (Exception e) {
				DebugLog.logException(e);
			}

			String stateMessage = "UpdateCallUI callState: "
					+ activity.currentSession.getCallState() + "#"
					+ activity.currentSession.getCallId();
			DebugLog.logDebug();
			// The state codes map to status texts as follows: 1 is calling, 2 and 3 are incoming
			// or ringing by direction, 4 is connecting, 5 is connected and 6 is disconnected. Any
			// other value leaves statusText unchanged.
			switch (activity.currentSession.getCallState()) {
			case 1:
				activity.statusText.setText(activity.getResources().getString(
						R.string.calling));
				break;
			case 2:
			case 3:
				if (activity.currentSession.isIncoming()) {
					activity.statusText.setText(activity.getResources()
							.getString(R.string.incoming));
				} else {
					activity.statusText.setText(activity.getResources()
							.getString(R.string.ringing));
				}
				break;
			case 4:
				activity.statusText.setText(activity.getResources().getString(
						R.string.connecting));
				break;
			case 5:
				// SipServiceConnection sets shouldReport to true for incoming calls; reaching the
				// connected state clears it.
				activity.shouldReport = false;
				activity.statusText.setText(activity.getResources().getString(
						R.string.connected));
				activity.durationText.setVisibility(View.VISIBLE);
				try {

					// The ended flag makes repeated state-5 updates start the duration timer only
					// once. The first update sets the flag, replaces the timer and schedules a
					// task that runs at once and then every 1000 ms. State 6 clears the flag. A
					// cancelled java.util.Timer cannot schedule again, so a new one is created.
					if (activity.ended == false) {
						activity.ended = true;
						activity.timer.cancel();
						activity.timer = new Timer();
						activity.timer.schedule(new CallTimerTask(this), 0,
								1000);
					}
				} catch (Exception e) {
					String timerMessage = "UpdateCallUI callTimer Exception"
							+ e.getMessage();
					DebugLog.logDebug();
				}
				// An answered incoming call swaps the answer controls for the end button, the same
				// layout an outgoing call gets in SipServiceConnection.
				if (activity.currentSession.isIncoming()) {
					activity.callLayout.setVisibility(View.GONE);
					activity.endButton.setVisibility(View.VISIBLE);
				}
				// The poll timer is restarted on every connected update, not only the first.
				activity.restartPollTimer();
				break;
			case 6:
				// Any exception from the cancels below is ignored, so the screen still shows the
				// disconnected text and finishes.
				CallActivity.clearCallState(activity);
				try {
					activity.ended = false;
					activity.timer.cancel();
					activity.pollTimer.cancel();
				} catch (Exception ignored) {
				}
				activity.statusText.setText(activity.getResources().getString(
						R.string.disconnected));
				activity.finish();
				break;
			}

			// The network label is refreshed after every state, including 6.
			activity.networkText.setText(CallQualityProbe
					.getNetworkType(activity));
		} catch (Exception e) {
			String errorMessage = "UpdateCallUI Exception: " + e.getMessage();
			DebugLog.logDebug();
			// Any failure while rendering closes the call screen instead of leaving it half
			// updated.
			activity.finish();
		}
	}
}
