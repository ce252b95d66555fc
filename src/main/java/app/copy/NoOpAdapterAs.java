/*
 * Final class implementing MouseListener with an empty body, adding no behaviour.
 */
package app.copy;

public final class NoOpAdapterAs implements MouseListener {
}
