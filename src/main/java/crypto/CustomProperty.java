/*
 * All three parts default to empty strings, never null, until they are set directly.
 */
package crypto;

/**
 * An extra property written into an ICalendarEvent as NAME;params:value.
 */
final class CustomProperty {
	String name = "";
	String value = "";
	String params = "";
}
