/*
 * Abstract base that keeps a key size and an array of IntTriple key-size entries.
 */
package crypto;

public abstract class CipherBase
{
	// fields
	protected int keySize;
	protected IntTriple[] keySizes;
}
