package crypto;

/**
 * Listener registered with ICalendarEvent for the calendar entries it parses.
 */
public interface ClientEventListener extends java.util.EventListener {
}
