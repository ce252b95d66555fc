/*
 * Final class implementing MarkerListenerA with an empty body, adding no behaviour.
 */
package app.copy;

public final class NoOpAdapterAu implements MarkerListenerA {
}
