/*
 * Final class implementing MarkerListenerB with an empty body, adding no behaviour.
 */
package app.copy;

public final class NoOpAdapterAv implements MarkerListenerB {
}
