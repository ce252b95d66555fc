/*
 * Adds no members to ObjectIdentifier and cannot be subclassed further.
 */
package crypto;

final class MarkupDocument extends ObjectIdentifier {
}
