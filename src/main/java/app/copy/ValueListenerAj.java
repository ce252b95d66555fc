/*
 * Final class implementing the method-less ChangeListener marker, with no members of its own.
 */
package app.copy;

public final class ValueListenerAj implements ChangeListener {
}
