/*
 * Empty subclass that adds nothing to ContextSequence.
 */
package crypto;

final class DefaultConnector extends ContextSequence
{
}
