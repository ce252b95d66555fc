/*
 * Empty subclass that adds nothing to ObjectIdentifier except its own type.
 */
package crypto;

final class BlockSpec extends ObjectIdentifier{
}
