package crypto;

/**
 * Final specialization of ContextSequence without additional members.
 */
final class DerSequenceWrapper extends ContextSequence
{
}
// end DerSequenceWrapper
