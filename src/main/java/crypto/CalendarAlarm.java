/*
 * Mutable alarm record. Every string starts as "" rather than null, and action and repeat start at
 * 0.
 */
package crypto;

/**
 * One VALARM of an ICalendarEvent (RFC 5545). action: 0 none, else the alarm kind the writer
 * switches on (audio, display, email).
 */
final class CalendarAlarm {
	int action;
	int repeat;
	String trigger = "";
	String duration = "";
	String attachment = "";
	String attachmentType = "";
	String description = "";
	String summary = "";
	String attendee = "";
}
