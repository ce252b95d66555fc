/*
 * Final class implementing MarkerListenerF with an empty body, adding no behaviour.
 */
package app.copy;

public final class NoOpAdapterAz implements MarkerListenerF {
}
