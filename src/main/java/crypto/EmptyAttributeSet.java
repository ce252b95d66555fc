/*
 * Adds nothing to ObjectIdentifier; it is the type of ExtensionSequence's first field.
 */
package crypto;

final class EmptyAttributeSet extends ObjectIdentifier {
}
