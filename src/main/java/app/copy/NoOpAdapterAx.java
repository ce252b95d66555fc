/*
 * Final class implementing MarkerListenerD with an empty body, adding no behaviour.
 */
package app.copy;

public final class NoOpAdapterAx implements MarkerListenerD {
}
