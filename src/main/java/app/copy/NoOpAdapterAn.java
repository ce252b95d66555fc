/*
 * Final class implementing SelectionListener with an empty body, adding no behaviour.
 */
package app.copy;

public final class NoOpAdapterAn implements SelectionListener {
}
