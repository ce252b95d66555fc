package crypto;

/**
 * Base class to handle symmetric ciphers.
 * 
 */
public abstract class SymmetricCipherBase extends CipherSpec2 {
}
