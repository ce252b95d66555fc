/*
 * Final class implementing ChangeListener3 with an empty body, adding no behaviour.
 */
package app.copy;

public final class NoOpAdapterAi implements ChangeListener3 {
}
