/*
 * Final class implementing ChangeListener2 with an empty body, adding no behaviour.
 */
package app.copy;

public final class NoOpAdapterAm implements ChangeListener2 {
}
