/*
 * Final class implementing MarkerListenerM with an empty body, adding no behaviour.
 */
package app.copy;

public final class NoOpAdapterBg implements MarkerListenerM {
}
