/*
 * Adds no members to OctetStringValue and cannot be subclassed further.
 */
package crypto;

final class ChainTail extends OctetStringValue {
}
