/*
 * Plain mutable record with public fields and no behavior. Because dateTime is in seconds, it must
 * be multiplied by 1000 before use with Java's millisecond date APIs.
 */
package com.eltero.eltero.ui.call;

/**
 * One call log row (CallModel). dateTime is in seconds; isRead counts the calls grouped into the
 * row; isEltero 0 marks an app user.
 */
public class CallLogEntry {
	public int id;
	public int status;
	public String number;
	public String name;
	public int presenceId;
	public int isEltero;
	public String profilePic;
	public long dateTime;
	public int isRead;
	public String duration;
	public String callType;
	public String statusText;
}
