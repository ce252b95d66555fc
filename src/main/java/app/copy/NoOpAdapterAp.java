/*
 * Final class implementing FocusListener with an empty body, adding no behaviour.
 */
package app.copy;

public final class NoOpAdapterAp implements FocusListener {
}
