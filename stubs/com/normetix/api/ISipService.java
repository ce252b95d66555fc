// Stand-in for the SIP library's ISipService binder interface (com.normetix.api), which is not served:
// what SipService offers to the app once bound. In-process only: asInterface hands back the service's
// own binder object (no cross-process proxy).
package com.normetix.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISipService extends IInterface {

	abstract class Stub extends Binder implements ISipService {

		private static final String DESCRIPTOR = "com.normetix.api.ISipService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static ISipService asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			return local instanceof ISipService ? (ISipService) local : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}

	/** Registers the stored accounts. */
	void sipStart() throws RemoteException;

	/** Ends every call, drops the registrations and stops the service. */
	void forceStopService() throws RemoteException;

	SipProfileState getSipProfileState(int accountId) throws RemoteException;

	/** callee is "user@host" or a SIP URI. */
	void makeCall(String callee, int accountId) throws RemoteException;

	/** status 200 takes an incoming call, another status (e.g. 486 busy) declines it. */
	void answer(int callId, int status) throws RemoteException;

	void hangup(int callId, int status) throws RemoteException;

	/** keyCode is an android.view.KeyEvent key code: KEYCODE_0..KEYCODE_9, KEYCODE_STAR, KEYCODE_POUND. */
	void sendDtmf(int callId, int keyCode) throws RemoteException;

	void setSpeakerphoneOn(boolean on) throws RemoteException;

	SipCallSession[] getCalls() throws RemoteException;

	/** A text report on one call, ending with its "RTT msec" statistics line. */
	String showCallInfosDialog(int callId) throws RemoteException;
}
