/*
 * Empty subclass that adds nothing to ObjectIdentifier.
 */
package crypto;

final class PlaceholderBase extends ObjectIdentifier
{
}
