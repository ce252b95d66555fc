/*
 * Adds nothing to ContextSequence and takes all of its behaviour from that class.
 */
package crypto;

final class EmptySeq extends ContextSequence
{
}
