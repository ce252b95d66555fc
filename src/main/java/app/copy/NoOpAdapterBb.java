/*
 * Final class implementing MarkerListenerH with an empty body, adding no behaviour.
 */
package app.copy;

public final class NoOpAdapterBb implements MarkerListenerH {
}
