/*
 * Final class implementing MarkerListenerL with an empty body, adding no behaviour.
 */
package app.copy;

public final class NoOpAdapterBf implements MarkerListenerL {
}
