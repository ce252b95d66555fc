/*
 * Final class implementing ValueListener with an empty body, adding no behaviour.
 */
package app.copy;

public final class NoOpAdapterAo implements ValueListener {
}
