/*
 * String constants compared against the register API's validationType reply. Each value equals its
 * field name, so the text must match the server's exactly.
 */
package com.eltero.eltero.api;

/**
 * The validation types the register API answers with (validationType): the code comes by SMS
 * (smsIn), the phone sends an SMS (smsOut), or the phone places a call (callOut).
 */
public final class MessageTypes {
	public static final String smsIn = "smsIn";
	public static final String smsOut = "smsOut";
	public static final String callOut = "callOut";
}
