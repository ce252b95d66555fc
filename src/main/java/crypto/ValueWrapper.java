/*
 * Adds no members; it is a DerSimpleSequence under its own type.
 */
package crypto;

final class ValueWrapper extends DerSimpleSequence {
}
