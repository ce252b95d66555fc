/*
 * Final class implementing ActionListener with an empty body, adding no behaviour.
 */
package app.copy;

public final class NoOpAdapterAq implements ActionListener {
}
