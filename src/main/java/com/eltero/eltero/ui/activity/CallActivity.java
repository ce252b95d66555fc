/*
 * Runs the full-screen in-call screen for one SIP call. It binds to SipService, registers
 * call-state, connectivity and availability receivers in onResume, and sends every button press
 * through onTrigger, which maps small integer action codes to service calls. The hours, minutes
 * and seconds counters are advanced by updateCallDuration and drawn on the UI thread by
 * timeUpdater. onDestroy undoes this work: it unregisters the receivers, stops the timers, unbinds
 * and stops the service, releases the wake lock and writes the shown duration to the call log.
 */
package com.eltero.eltero.ui.activity;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.normetix.api.ISipService;
import com.normetix.api.SipCallSession;
import com.normetix.service.SipService;
import com.normetix.ui.incall.IOnCallActionTrigger;
import com.rockerhieu.emojicon.EmojiconTextView;
import com.eltero.eltero.R;
import com.eltero.eltero.api.GlobalNotifier;
import com.eltero.eltero.contact.CallModel;
import com.eltero.eltero.service.ElteroMessagingService;
import com.eltero.eltero.ui.widget.DtmfDialogFragment;
import com.eltero.eltero.ui.widget.PopupWidget;
import com.eltero.eltero.util.CallQualityProbe;
import com.eltero.eltero.util.DebugLog;

import java.util.Timer;

public class CallActivity extends SherlockFragmentActivity implements
		View.OnClickListener, View.OnTouchListener, IOnCallActionTrigger {
	static String TAG = "CallActivity";
	/**
	 * Elapsed call time. updateCallDuration advances these counters and timeUpdater reads them on
	 * the UI thread.
	 */
	int hours, minutes, seconds;
	/**
	 * Guards the sessions array while onCreate fills it.
	 */
	Object lock = new Object();
	Timer timer = new Timer();

	/**
	 * Picks the next speaker action: when false, a release turns the speaker on (action 9); when
	 * true, it turns it off (action 10).
	 */
	Boolean speakerOn = false;

	EmojiconTextView nameText;

	/**
	 * Session that every button action is sent to. onTrigger only logs when it is null or its call
	 * id is -1.
	 */
	SipCallSession currentSession;
	/**
	 * When null, onTrigger logs and performs no action.
	 */
	ISipService sipService;

	TextView networkText, qualityText;
	TextView phoneNumberText, durationText;
	TextView statusText;
	TextView speakerText;
	ImageView avatarImage;
	ImageButton speakerButton;
	private ImageButton keypadButton;
	LinearLayout callLayout;
	private ImageButton answerButton, busyButton;
	ImageButton endButton;

	/**
	 * Replaced, not reused, by restartPollTimer, because a cancelled Timer cannot be scheduled
	 * again.
	 */
	Timer pollTimer = new Timer();
	/**
	 * onDestroy cancels both timers, and may show missed calls, only while this is true.
	 */
	boolean running = true;

	boolean shouldReport = false;

	boolean ended = false;

	/**
	 * Passed with the duration text to the call-log updates on answer and on destroy.
	 */
	int callDirection;

	private PowerManager powerManager;
	private PowerManager.WakeLock wakeLock;
	// 32 is the proximity screen-off wake lock level
	private int wakeLockFlag = 32;

	/**
	 * A single-element array holding the call_info session from the launching intent.
	 */
	private SipCallSession sessions[];
	/**
	 * Registered in onResume for the call-changed action and unregistered in onDestroy.
	 */
	private BroadcastReceiver callStateReceiver = new CallInfoReceiver(this);

	private BroadcastReceiver connectivityReceiver = new CallIntentReceiver(
			this);
	private BroadcastReceiver availabilityReceiver = new NoopCallReceiver(this);

	SipCallSession activeSessions[];
	SipCallSession heldSessions[];
	String callerName;
	String callerNumber;
	String callerUri;
	/**
	 * Last round-trip time parsed by action 11, shown by rttUpdater.
	 */
	float rttMsec;
	/**
	 * Counts busy presses; the second press ends the process. endPressCount works the same way for
	 * the end button.
	 */
	private int busyPressCount = 0;
	private int endPressCount = 0;

	private ServiceConnection sipServiceConnection = new SipServiceConnection(
			this);

	/**
	 * Carries overflow upward, then posts the redraw to the UI thread. Example: 0:59:59 becomes
	 * seconds 60, which rolls into minutes 60, which rolls into hours, giving 1:00:00.
	 */
	void updateCallDuration() {
		seconds++;
		if (seconds == 60) {
			minutes++;
			seconds = 0;
		}
		if (minutes == 60) {
			hours++;
			minutes = 0;
		}
		runOnUiThread(timeUpdater);
	}

	void restartPollTimer() {
		pollTimer.cancel();
		pollTimer = new Timer();
		// Runs CallTickTask at once and then every 5000 ms at a fixed rate.
		pollTimer.scheduleAtFixedRate(new CallTickTask(this), 0L, 5000L);
	}

	/**
	 * Removes the ongoing-call notification once no call is left.
	 */
	static void clearCallState(CallActivity activity) {
		((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(2);
	}

	/**
	 * On a broadcast that reports no connectivity, it shows a toast, hangs up with action 1 and
	 * finishes. The network label is refreshed in every case.
	 */
	void handleConnectivityChange(Intent intent) {
		// Losing the network ends the call
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)
				&& intent.getBooleanExtra("noConnectivity", false)) {
			PopupWidget.showToast(this,
					getResources().getString(R.string.no_connectivity));
			onTrigger(1, currentSession);
			finish();
		}
		networkText.setText(CallQualityProbe.getNetworkType(this));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			// Any failure of this reflective lookup is ignored, so wakeLockFlag keeps its initial
			// value.
			wakeLockFlag = PowerManager.class.getClass()
					.getField("PROXIMITY_SCREEN_OFF_WAKE_LOCK").getInt(null);
		} catch (Exception e) {
		}

		powerManager = (PowerManager) getSystemService(POWER_SERVICE);
		// Acquired only when not already held; onDestroy releases it under the same check.
		wakeLock = powerManager.newWakeLock(wakeLockFlag, getLocalClassName());
		if (!wakeLock.isHeld()) {
			wakeLock.acquire();
		}

		// Shows the call over the lock screen, dismisses the keyguard, turns the screen on and
		// keeps it on.
		getWindow()
				.addFlags(
						WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
								| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
								| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
								| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

		setContentView(R.layout.activity_call);

		networkText = (TextView) findViewById(R.id.textNetwork);
		qualityText = (TextView) findViewById(R.id.textQuality);
		nameText = (EmojiconTextView) findViewById(R.id.call_name);
		avatarImage = (ImageView) findViewById(R.id.img_avatar);
		phoneNumberText = (TextView) findViewById(R.id.call_phonenumber);
		durationText = (TextView) findViewById(R.id.call_duration);
		statusText = (TextView) findViewById(R.id.call_status);
		speakerButton = (ImageButton) findViewById(R.id.btnSpeaker);
		speakerText = (TextView) findViewById(R.id.speaker);
		keypadButton = (ImageButton) findViewById(R.id.btnKeypad);
		callLayout = (LinearLayout) findViewById(R.id.btnCall);
		answerButton = (ImageButton) findViewById(R.id.btnAnswer);
		busyButton = (ImageButton) findViewById(R.id.btnBusy);
		endButton = (ImageButton) findViewById(R.id.btnEnd);

		speakerButton.setOnTouchListener(this);
		keypadButton.setOnClickListener(this);
		answerButton.setOnClickListener(this);
		busyButton.setOnClickListener(this);
		endButton.setOnClickListener(this);

		networkText.setText(CallQualityProbe.getNetworkType(this));

		Intent callInfoIntent = getIntent();
		// getParcelableExtra returns null when the intent has no call_info, so sessions[0] can be
		// null.
		SipCallSession callInfo = callInfoIntent
				.getParcelableExtra("call_info");
		synchronized (lock) {
			sessions = new SipCallSession[1];
			sessions[0] = callInfo;
		}

		hours = minutes = seconds = 0;

		Intent serviceIntent = new Intent(this, SipService.class);
		// BIND_AUTO_CREATE starts SipService if it is not running. The binding is delivered to
		// sipServiceConnection.
		bindService(serviceIntent, sipServiceConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onDisplayVideo(boolean on) {
		// Video is not supported, so the request is ignored.
		return;
	}

	@Override
	public void onBackPressed() {
		// Back is ignored during a call
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(callStateReceiver);
		unregisterReceiver(connectivityReceiver);
		unregisterReceiver(availabilityReceiver);
		hours = minutes = seconds = 0;
		DebugLog.logDebug();
		if (running) {
			if (shouldReport)
				GlobalNotifier.showMissedCalls(this);
			// Both timers are cancelled before the service is unbound, so no tick runs against an
			// unbound service.
			timer.cancel();
			pollTimer.cancel();
		}

		Intent intent = new Intent(this, ElteroMessagingService.class);
		// Sends a MODE 33 request to the messaging service, as the call is ending.
		intent.putExtra("MODE", 33);
		startService(intent);

		Intent callAction = new Intent("com.eltero.eltero.option.callout");
		// Broadcasts that the call-out state is now off.
		callAction.putExtra("setCallOut", false);
		sendBroadcast(callAction);

		try {
			// unbindService throws if the service is not bound. The failure is only logged, and in
			// that case stopService is skipped.
			unbindService(sipServiceConnection);
			stopService(new Intent(CallActivity.this, SipService.class));
		} catch (Exception e) {
			DebugLog.logError();
		}

		if (wakeLock.isHeld()) {
			wakeLock.release();
		}

		// Ask the messaging service to log in again
		Intent dialIntent = new Intent(this, ElteroMessagingService.class);
		dialIntent.putExtra("MODE", 24);
		dialIntent.putExtra("from", "relogin");
		startService(dialIntent);

		// Stores the duration exactly as displayed, for example "00:01:05", so durationText must
		// still hold its last value.
		CallModel.updateCallLogDurationByCallLogId(this, durationText.getText()
				.toString(), callDirection);
		super.onDestroy();
	}

	@Override
	public void onResume() {

		// Receivers are registered on every resume but unregistered only in onDestroy.
		registerReceiver(callStateReceiver, new IntentFilter(
				"com.normetix.service.CALL_CHANGED"));
		registerReceiver(connectivityReceiver, new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION));
		registerReceiver(availabilityReceiver, new IntentFilter(
				"com.eltero.eltero.profile.availability"));

		super.onResume();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {

		case R.id.btnAnswer:
			DebugLog.logDebug();
			// Action 2 answers with SIP 200. Disabling the button stops a second tap from
			// answering again.
			onTrigger(2, currentSession);
			answerButton.setEnabled(false);
			break;

		case R.id.btnEnd:
			DebugLog.logDebug();
			onTrigger(1, currentSession);
			// A second press forces the process to quit
			endPressCount += 1;
			if (endPressCount == 2)
				System.exit(0);
			break;

		case R.id.btnKeypad:
			// Needs a non-null currentSession, because it reads the call id to target the tones.
			DtmfDialogFragment.newInstance(this.sipService,
					currentSession.getCallId()).show(
					getSupportFragmentManager(), "dialog");
			break;

		case R.id.btnBusy:
			DebugLog.logDebug();
			// Action 3 rejects the call by answering with SIP 486 Busy Here.
			onTrigger(3, currentSession);
			busyPressCount += 1;
			if (busyPressCount == 2)
				System.exit(0);
			break;
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (view.getId()) {

		case R.id.btnSpeaker:
			// Only ACTION_UP toggles the speaker. Returning true consumes every event, so the
			// button never fires a click.
			if (event.getAction() != MotionEvent.ACTION_DOWN)
				if (event.getAction() == MotionEvent.ACTION_UP)
					if (!speakerOn) {
						speakerOn = !speakerOn;
						speakerButton
								.setImageResource(R.drawable.ic_device_access_volume_selected);
						speakerButton
								.setBackgroundResource(R.drawable.btn_green_curve);
						speakerText.setText(getResources().getString(
								R.string.speaker));
						onTrigger(9, currentSession);

					} else {
						speakerOn = !speakerOn;
						speakerButton
								.setImageResource(R.drawable.ic_device_access_volume_on);
						speakerButton
								.setBackgroundResource(R.drawable.btn_white_curve_normal);
						speakerText.setText(getResources().getString(
								R.string.phone));
						onTrigger(10, currentSession);
					}

		}
		return true;
	}

	Runnable rttUpdater = new CallQualityUpdater(this);

	@Override
	public void onTrigger(int whichAction, SipCallSession call) {
		if (sipService == null) {
			DebugLog.logDebug();
		} else {
			try {
				if (call == null) {
					DebugLog.logError();
				} else {
					if (call.getCallId() == -1) {
						DebugLog.logError();
					} else {
						DebugLog.logDebug();

						switch (whichAction) {
						case 1:
							sipService.hangup(call.getCallId(), 0);
							break;

						case 2:
							sipService.answer(call.getCallId(), 200);

							CallModel
									.changeMisscallToIncomingCallByCallLogID(
											this,
											callDirection,
											durationText.getText()
													.toString());
							break;

						case 3:
							sipService.answer(call.getCallId(), 486);
							break;

						case 9:
							sipService.setSpeakerphoneOn(true);
							break;

						case 10:
							sipService.setSpeakerphoneOn(false);
							break;

						case 11:
							if (call.isActive()) {
								String info = sipService
										.showCallInfosDialog(call.getCallId());
								// Takes the text from the last "RTT msec" to the end. If that
								// marker is absent, lastIndexOf gives -1 and subSequence throws,
								// which the catch block handles.
								CharSequence sub = info.subSequence(
										info.lastIndexOf("RTT msec"),
										info.length());
								String tt = String.valueOf(sub);
								String[] arr = tt.split("\\s+");

								// The seventh token after "RTT msec" holds the value
								for (int i = 0; i < arr.length; i++) {
									// Example: the tokens RTT, msec, a, b, c, d, 42.0 give rttMsec
									// 42.0. When there are fewer than seven tokens, nothing is
									// updated.
									if (i == 6) {
										rttMsec = Float.parseFloat(arr[i]);
										runOnUiThread(rttUpdater);
									}
								}
							}
							break;
						}
					}
				}
			} catch (Exception e) {
				// A failed call info query ends an ongoing call
				if (whichAction == 11) {
					// Only a failed action 11 leads to a hangup, and only while the session is
					// ongoing. Failures of any other action are dropped silently.
					if (currentSession.isOngoing()) {
						onTrigger(1, currentSession);
					}
				}
			}
		}
	}

	/**
	 * Formats the counters as 0H:MM:SS with a literal leading "0" before the hours. For example, 0
	 * h 5 m 7 s gives "00:05:07" and 0 h 12 m 30 s gives "00:12:30".
	 */
	Runnable timeUpdater = new Runnable() {
		@Override
		public void run() {
			if (durationText != null) {
				// If seconds reaches 60 before updateCallDuration rolls it over, this branch
				// carries it into minutes itself and prints seconds as 00.
				if (seconds == 60) {
					seconds = 0;
					minutes = minutes + 1;
					if (minutes < 10) {
						durationText.setText("0" + hours + ":0" + minutes
								+ ":0" + seconds);
					} else {
						durationText.setText("0" + hours + ":" + minutes
								+ ":0" + seconds);

					}
				} else {
					if (seconds < 10) {
						durationText.setText("0" + hours + (minutes < 10 ? ":0" : ":") + minutes
								+ ":0" + seconds);
					} else {
						durationText.setText("0" + hours + (minutes < 10 ? ":0" : ":") + minutes
								+ ":" + seconds);

					}

				}
			}
		}

	};

}
