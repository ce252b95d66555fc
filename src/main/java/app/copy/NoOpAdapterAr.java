/*
 * Final class implementing KeyListener with an empty body, adding no behaviour.
 */
package app.copy;

public final class NoOpAdapterAr implements KeyListener {
}
