/*
 * Final class implementing MarkerListenerK with an empty body, adding no behaviour.
 */
package app.copy;

public final class NoOpAdapterBe implements MarkerListenerK {
}
