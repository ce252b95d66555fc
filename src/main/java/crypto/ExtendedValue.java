/*
 * Adds no members; it behaves as a ContextSequence under its own type.
 */
package crypto;

final class ExtendedValue extends ContextSequence {}
