/*
 * Final class implementing ChangeListenerBo, a marker interface, with no members of its own.
 */
package app.copy;

public final class NoOpAdapterAk implements ChangeListenerBo {
}
