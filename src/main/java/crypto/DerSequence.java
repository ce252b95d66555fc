/*
 * Subclass of ContextSequence adding no state or behaviour of its own.
 */
package crypto;

final class DerSequence extends ContextSequence
{
	public DerSequence() {}
}
