/*
 * Final class implementing MarkerListenerC with an empty body, adding no behaviour.
 */
package app.copy;

public final class NoOpAdapterAw implements MarkerListenerC {
}
