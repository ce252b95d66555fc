/*
 * Final class implementing ChangeListenerBt, a marker interface, with no members of its own.
 */
package app.copy;

public final class NoOpAdapterAl implements ChangeListenerBt {
}
