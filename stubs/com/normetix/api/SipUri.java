// Stand-in for the SIP library's SipUri helper (com.normetix.api), which is not served.
package com.normetix.api;

public final class SipUri {

	private SipUri() {
	}

	/**
	 * The user part of a SIP contact: "\"Ann\" <sip:6012345@sip.host;transport=tls>" gives "6012345".
	 * A URI without a user part gives its host.
	 */
	public static String getDisplayedSimpleContact(CharSequence uri) {
		if (uri == null) {
			return "";
		}
		String s = uri.toString().trim();
		int lt = s.indexOf('<');
		if (lt >= 0) {
			int gt = s.indexOf('>', lt);
			s = s.substring(lt + 1, gt > lt ? gt : s.length());
		}
		int colon = s.indexOf(':');
		if (colon >= 0 && s.substring(0, colon).matches("(?i)sips?|tel")) {
			s = s.substring(colon + 1);
		}
		int at = s.indexOf('@');
		if (at >= 0) {
			s = s.substring(0, at);
		}
		int param = s.indexOf(';');
		return param >= 0 ? s.substring(0, param) : s;
	}

	/** The host part of a SIP contact, or "" when it has none. */
	static String getHost(CharSequence uri) {
		if (uri == null) {
			return "";
		}
		String s = uri.toString();
		int at = s.indexOf('@');
		if (at < 0) {
			return "";
		}
		s = s.substring(at + 1);
		int end = s.length();
		for (char c : new char[] { '>', ';', ':' }) {
			int i = s.indexOf(c);
			if (i >= 0 && i < end) {
				end = i;
			}
		}
		return s.substring(0, end);
	}
}
