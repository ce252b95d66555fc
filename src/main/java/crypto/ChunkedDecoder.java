/*
 * Adds no members to IntegerElement and cannot be subclassed further.
 */
package crypto;

final class ChunkedDecoder extends IntegerElement {
}
