package crypto;

/**
 * First element of a CascadeCipher sequence.
 * 
 */
final class HashStage extends DerInteger {
}
