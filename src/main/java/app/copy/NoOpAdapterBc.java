/*
 * Final class implementing MarkerListenerI with an empty body, adding no behaviour.
 */
package app.copy;

public final class NoOpAdapterBc implements MarkerListenerI {
}
