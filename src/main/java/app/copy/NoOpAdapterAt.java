/*
 * Final class implementing WindowListener with an empty body, adding no behaviour.
 */
package app.copy;

public final class NoOpAdapterAt implements WindowListener {
}
