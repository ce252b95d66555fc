/*
 * Each property is kept as text, and every field starts as an empty string, so an unset property
 * reads as empty rather than null.
 */
package crypto;

/**
 * The recurrence properties of an ICalendarEvent (RFC 5545 RRULE, RDATE, EXRULE, EXDATE,
 * RECURRENCE-ID).
 */
final class RecurrenceInfo {
	String rRule = "";
	String rDate = "";
	String exRule = "";
	String exDate = "";
	String exDateAttrs = "";
	String recurrenceId = "";
}
