/*
 * Adds nothing to OctetStringValue; it only gives that behaviour its own type name.
 */
package crypto;

final class ValueSet extends OctetStringValue {
}
