// Stand-in for the SIP library's SipProfileState (com.normetix.api), which is not served:
// an account's registration state as SipService reports it.
package com.normetix.api;

public class SipProfileState {

	private final int statusCode;

	public SipProfileState(int statusCode) {
		this.statusCode = statusCode;
	}

	/** The last registration status (SIP code): 200 when registered, 0 when not registered. */
	public int getStatusCode() {
		return statusCode;
	}

	public boolean isValidForCall() {
		return statusCode == 200;
	}
}
