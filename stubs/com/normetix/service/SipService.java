// Stand-in for the SIP library's SipService (com.normetix.service), which is not served. A VoIP engine
// is not rebuilt: this bindable service (action com.normetix.service.SipService) keeps accounts and
// calls in memory, carries no audio and talks to no SIP server.
// - sipStart() loads the accounts stored at SipProfile.ACCOUNT_URI (after it returns, as a server's
//   answer would come); with no server to ask, an account with a user and a domain counts as
//   registered (status 200). Each change is broadcast as
//   com.normetix.service.REGISTRATION_CHANGED with the account's "id" (long).
// - makeCall() adds an outgoing call (state CALLING; no far end ever answers) and opens the app's call
//   screen (buildCallUiIntent); answer()/hangup() move a call on; each change is broadcast as
//   com.normetix.service.CALL_CHANGED with the call in "call_info".
// - What a server would deliver, an incoming call, comes in as a start intent with the action
//   com.normetix.service.INCOMING_CALL and the caller's contact in "remote" (account "id" optional).
package com.normetix.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.KeyEvent;

import com.normetix.api.ISipService;
import com.normetix.api.SipCallSession;
import com.normetix.api.SipProfile;
import com.normetix.api.SipProfileState;
import com.normetix.utils.PreferencesWrapper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SipService extends Service {

	public static final String ACTION_CALL_CHANGED = "com.normetix.service.CALL_CHANGED";
	public static final String ACTION_REGISTRATION_CHANGED = "com.normetix.service.REGISTRATION_CHANGED";
	/** The app's call screen declares an intent filter for this action. */
	public static final String ACTION_CALL_UI = "com.normetix.service.CALL_UI";
	public static final String ACTION_INCOMING_CALL = "com.normetix.service.INCOMING_CALL";
	public static final String EXTRA_CALL_INFO = "call_info";
	public static final String EXTRA_ACCOUNT_ID = "id";
	public static final String EXTRA_REMOTE = "remote";

	private final List<SipCallSession> calls = new ArrayList<SipCallSession>();
	private final Map<Long, Integer> registrations = new LinkedHashMap<Long, Integer>();
	private int lastCallId;

	/** Opens the app's call screen for this call. */
	public static Intent buildCallUiIntent(Context context, SipCallSession call) {
		Intent intent = new Intent(ACTION_CALL_UI);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_CALL_INFO, call);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		return intent;
	}

	private final ISipService.Stub binder = new ISipService.Stub() {

		/** As with a server's answer, the registration comes after this returns (on the main thread). */
		@Override
		public void sipStart() {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					registerAccounts();
				}
			});
		}

		@Override
		public void forceStopService() {
			synchronized (calls) {
				for (SipCallSession call : new ArrayList<SipCallSession>(calls)) {
					end(call);
				}
			}
			for (Long id : new ArrayList<Long>(registrations.keySet())) {
				setRegistration(id, 0);
			}
			stopSelf();
		}

		@Override
		public SipProfileState getSipProfileState(int accountId) {
			Integer status = registrations.get((long) accountId);
			return new SipProfileState(status == null ? 0 : status);
		}

		@Override
		public void makeCall(String callee, int accountId) {
			if (!getSipProfileState(accountId).isValidForCall()) {
				throw new IllegalStateException("Account " + accountId + " is not registered");
			}
			boolean multiple = getSharedPreferences(PreferencesWrapper.PREFS_NAME, MODE_PRIVATE)
					.getBoolean("support_multiple_calls", true);
			SipCallSession call;
			synchronized (calls) {
				if (!multiple && !calls.isEmpty()) {
					throw new IllegalStateException("A call is already in progress");
				}
				call = new SipCallSession(++lastCallId, accountId, false, toContact(callee),
						SipCallSession.InvState.CALLING);
				calls.add(call);
			}
			changed(call);
			startActivity(buildCallUiIntent(SipService.this, call.copy()));
		}

		@Override
		public void answer(int callId, int status) {
			SipCallSession call = find(callId);
			if (!call.isIncoming() || call.getCallState() != SipCallSession.InvState.INCOMING) {
				throw new IllegalStateException("Call " + callId + " is not waiting for an answer");
			}
			if (status >= 200 && status < 300) {
				call.setCallState(SipCallSession.InvState.CONFIRMED);
				changed(call);
			} else {
				end(call);
			}
		}

		@Override
		public void hangup(int callId, int status) {
			end(find(callId));
		}

		@Override
		public void sendDtmf(int callId, int keyCode) {
			SipCallSession call = find(callId);
			char digit;
			if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
				digit = (char) ('0' + keyCode - KeyEvent.KEYCODE_0);
			} else if (keyCode == KeyEvent.KEYCODE_STAR) {
				digit = '*';
			} else if (keyCode == KeyEvent.KEYCODE_POUND) {
				digit = '#';
			} else {
				throw new IllegalArgumentException("Not a DTMF key: " + keyCode);
			}
			call.addDtmf(digit);
		}

		@Override
		public void setSpeakerphoneOn(boolean on) {
			((AudioManager) getSystemService(AUDIO_SERVICE)).setSpeakerphoneOn(on);
		}

		@Override
		public SipCallSession[] getCalls() {
			synchronized (calls) {
				SipCallSession[] copies = new SipCallSession[calls.size()];
				for (int i = 0; i < copies.length; i++) {
					copies[i] = calls.get(i).copy();
				}
				return copies;
			}
		}

		/** No media flows, so no RTCP report has come in: the RTT figures stay 0. */
		@Override
		public String showCallInfosDialog(int callId) {
			SipCallSession call = find(callId);
			long connected = call.getConnectStart() == 0 ? 0
					: (System.currentTimeMillis() - call.getConnectStart()) / 1000;
			return "Call #" + call.getCallId() + " (" + (call.isIncoming() ? "incoming" : "outgoing") + ") state "
					+ call.getCallState() + " with " + call.getRemoteContact() + "\n"
					+ "  account " + call.getAccountId() + ", connected " + connected + " s\n"
					+ "  DTMF sent: " + call.getDtmfSent() + "\n"
					+ "  RTT msec : min 0.000 mean 0.000 max 0.000 last 0.000\n";
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_INCOMING_CALL.equals(intent.getAction())) {
			long accountId = intent.getLongExtra(EXTRA_ACCOUNT_ID, -1);
			if (accountId == -1) {
				for (Map.Entry<Long, Integer> r : registrations.entrySet()) {
					if (r.getValue() == 200) {
						accountId = r.getKey();
						break;
					}
				}
			}
			if (registrations.containsKey(accountId) && registrations.get(accountId) == 200) {
				SipCallSession call;
				synchronized (calls) {
					call = new SipCallSession(++lastCallId, (int) accountId, true,
							toContact(intent.getStringExtra(EXTRA_REMOTE)), SipCallSession.InvState.INCOMING);
					calls.add(call);
				}
				changed(call);
				startActivity(buildCallUiIntent(this, call.copy()));
			}
		}
		return START_NOT_STICKY;
	}

	private void registerAccounts() {
		Cursor c = getContentResolver().query(SipProfile.ACCOUNT_URI, null, null, null, null);
		if (c == null) {
			return;
		}
		try {
			while (c.moveToNext()) {
				SipProfile account = new SipProfile(c);
				String user = account.getSipUserName(), domain = account.getSipDomain();
				boolean valid = user != null && user.length() > 0 && domain != null && domain.length() > 0;
				setRegistration(account.id, valid ? 200 : 0);
			}
		} finally {
			c.close();
		}
	}

	private static String toContact(String callee) {
		String uri = callee.startsWith("sip:") || callee.startsWith("sips:") ? callee : "sip:" + callee;
		return "<" + uri + ">";
	}

	private SipCallSession find(int callId) {
		synchronized (calls) {
			for (SipCallSession call : calls) {
				if (call.getCallId() == callId) {
					return call;
				}
			}
		}
		throw new IllegalArgumentException("No call " + callId);
	}

	/** The call is disconnected, told once more and forgotten. */
	private void end(SipCallSession call) {
		call.setCallState(SipCallSession.InvState.DISCONNECTED);
		synchronized (calls) {
			calls.remove(call);
		}
		changed(call);
	}

	private void changed(SipCallSession call) {
		Intent intent = new Intent(ACTION_CALL_CHANGED);
		intent.setPackage(getPackageName());
		intent.putExtra(EXTRA_CALL_INFO, call.copy());
		sendBroadcast(intent);
	}

	private void setRegistration(long accountId, int status) {
		registrations.put(accountId, status);
		Intent intent = new Intent(ACTION_REGISTRATION_CHANGED);
		intent.setPackage(getPackageName());
		intent.putExtra(EXTRA_ACCOUNT_ID, accountId);
		sendBroadcast(intent);
	}
}
