/*
 * Final class implementing MarkerListenerJ with an empty body, adding no behaviour.
 */
package app.copy;

public final class NoOpAdapterBd implements MarkerListenerJ {
}
