/*
 * Keeps the zone and both observances as text, one field per property. Start, rule, offsets and
 * name are grouped as standard and daylight, and every field starts empty.
 */
package crypto;

/**
 * The VTIMEZONE of an ICalendarEvent: its id and its STANDARD and DAYLIGHT observances.
 */
final class TimeZoneInfo {
	String tzid = "";
	String lastModified = "";
	String tzUrl = "";
	String tzOther = "";
	String standardStart = "";
	String standardRule = "";
	String standardOffsetFrom = "";
	String standardOffsetTo = "";
	String standardName = "";
	String daylightStart = "";
	String daylightRule = "";
	String daylightOffsetFrom = "";
	String daylightOffsetTo = "";
	String daylightName = "";
}
