/*
 * Final class implementing MarkerListenerG with an empty body, adding no behaviour.
 */
package app.copy;

public final class NoOpAdapterBa implements MarkerListenerG {
}
