/*
 * Final class implementing MarkerListenerE with an empty body, adding no behaviour.
 */
package app.copy;

public final class NoOpAdapterAy implements MarkerListenerE {
}
