// Stand-in for the SIP library's SipCallSession (com.normetix.api), which is not served:
// the state of one call as SipService reports it, parcelled into the call_info extra.
package com.normetix.api;

import android.os.Parcel;
import android.os.Parcelable;

public class SipCallSession implements Parcelable {

	/** Call states, as the in-call screen reads them. */
	public static final class InvState {
		public static final int NULL = 0;
		public static final int CALLING = 1;
		public static final int INCOMING = 2;
		public static final int EARLY = 3;
		public static final int CONNECTING = 4;
		public static final int CONFIRMED = 5;
		public static final int DISCONNECTED = 6;

		private InvState() {
		}
	}

	final int callId;
	final int accountId;
	final boolean incoming;
	final String remoteContact;
	int callState;
	long connectStart;
	String dtmfSent = "";

	public SipCallSession(int callId, int accountId, boolean incoming, String remoteContact, int callState) {
		this.callId = callId;
		this.accountId = accountId;
		this.incoming = incoming;
		this.remoteContact = remoteContact;
		this.callState = callState;
	}

	private SipCallSession(Parcel in) {
		callId = in.readInt();
		accountId = in.readInt();
		incoming = in.readInt() != 0;
		remoteContact = in.readString();
		callState = in.readInt();
		connectStart = in.readLong();
		dtmfSent = in.readString();
	}

	/** A copy, so what the service hands out does not change under its reader. */
	public SipCallSession copy() {
		SipCallSession c = new SipCallSession(callId, accountId, incoming, remoteContact, callState);
		c.connectStart = connectStart;
		c.dtmfSent = dtmfSent;
		return c;
	}

	public int getCallId() {
		return callId;
	}

	public int getAccountId() {
		return accountId;
	}

	public int getCallState() {
		return callState;
	}

	public void setCallState(int callState) {
		this.callState = callState;
		if (callState == InvState.CONFIRMED && connectStart == 0) {
			connectStart = System.currentTimeMillis();
		}
	}

	public boolean isIncoming() {
		return incoming;
	}

	/** Not yet ended (and not a blank session). */
	public boolean isActive() {
		return callState != InvState.NULL && callState != InvState.DISCONNECTED;
	}

	/** Connected and talking. */
	public boolean isOngoing() {
		return callState == InvState.CONFIRMED;
	}

	/** The other party, as a SIP contact "<sip:user@host>". */
	public String getRemoteContact() {
		return remoteContact;
	}

	public long getConnectStart() {
		return connectStart;
	}

	public String getDtmfSent() {
		return dtmfSent;
	}

	public void addDtmf(char digit) {
		dtmfSent += digit;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(callId);
		dest.writeInt(accountId);
		dest.writeInt(incoming ? 1 : 0);
		dest.writeString(remoteContact);
		dest.writeInt(callState);
		dest.writeLong(connectStart);
		dest.writeString(dtmfSent);
	}

	public static final Parcelable.Creator<SipCallSession> CREATOR = new Parcelable.Creator<SipCallSession>() {
		@Override
		public SipCallSession createFromParcel(Parcel in) {
			return new SipCallSession(in);
		}

		@Override
		public SipCallSession[] newArray(int size) {
			return new SipCallSession[size];
		}
	};
}
