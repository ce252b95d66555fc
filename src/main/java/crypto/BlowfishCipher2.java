package crypto;

/**
 * Implements a configurable Blowfish cipher.
 * Provides standard configurable access and useful default parameters.
 */
public class BlowfishCipher2 extends SymmetricCipherBase
{

	/**
	 * Creates a new Blowfish cipher.
	 */
	public BlowfishCipher2()
	{
		// The key triple spans 1 to 448, and the IV triple is fixed at 64.
		validKeySizes = new IntTriple[] { new IntTriple(1, 448, 1) };
		validIvSizes = new IntTriple[] { new IntTriple(64, 64, 0) };

		// Sizes here are in bits; generateKey and generateIv divide by 8, so the default 128-bit
		// key gives 16 random bytes.
		blockSize = 64;
		ivBits = 64;
		keySize = 128;
		mode = 1;
		padding = 1;
	}
	// end constructor

	/**
	 * Returns an encryptor for this cipher.
	 *
	 * @param key the key used to provide data for the encryptor.
	 * @param iv the initialization vector.
	 * @return a new encryptor.
	 */
	@Override
	public final Codec newEncryptor(byte[] key, byte[] iv)
	{
		// Encryptors and decryptors are built from different classes: BlowfishEngine here,
		// BlowfishCipher in newDecryptor.
		return new BlowfishEngine(
		 key, iv, mode, padding);
	}
	// end newEncryptor

	/**
	 * Generates a key for encryption using the current key size.
	 */
	@Override
	public final void generateKey()
	 throws ConnectionException
	{
		super.setKey(CipherFactory.generateRandom(
		 this.keySize / 8));
	}
	// end generateKey

	/**
	 * Sets a new secret key to be used for encrypt or decrypt operations.
	 *
	 * @param key the secret key bytes used for encrypting or decrypting data.
	 */
	@Override
	public final void setKey(byte[] key)
	 throws ConnectionException
	{
		super.setKey(key);
	}
	// end setKey

	 /**
	  * Returns a decryptor for this cipher.
	  *
	  * @param key the key used to provide data for the decryptor.
	  * @param iv the initialization vector.
	  * @return a new decryptor.
	  */
	 @Override
	 public final Codec newDecryptor(byte[] key, byte[] iv)
	 {
		 return new BlowfishCipher(key, iv, mode, padding);
	 }
	 // end newDecryptor

	/**
	 * Generates a new random IV and sets it.
	 */
	@Override
	public final void generateIv()
	{
		// 64 bits of IV gives 8 random bytes.
		setIv(CipherFactory.generateRandom(
		 this.ivBits / 8));
	}
	// end generateIv

}
// endClass
