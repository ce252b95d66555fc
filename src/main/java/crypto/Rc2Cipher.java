package crypto;

/**
 * Cipher with 8-byte blocks built on ByteWordPacker.
 */
final class Rc2Cipher extends CtsCipherMode
{
	private int[] xKey = new int[32];

	/**
	 * Creates an instance that is ready to encrypt or decrypt data.
	 *
	 * @param keyBytes the key to be used for encryption or decryption.
	 * @param iv the IV to be used for encryption or decryption.
	 * @param mode the cipher mode.
	 * @param outputSize the feedback size.
	 */
	Rc2Cipher(byte[] keyBytes, byte[] iv, int mode,
		int outputSize) {

		super(iv, 8, 8, mode, outputSize);

		// The key is expanded from offset 0 into 32 words, and the same schedule serves both
		// encryptBlock and decryptBlock.
		ByteWordPacker.expandKey(keyBytes, 0, xKey);

		initialized = true;
		finalized = true;
	}
	// end constructor

	/**
	 * Ciphers the block buffer in place: modes 3 and 4 encrypt, the others
	 * decrypt.
	 */
	@Override
	protected final void cipherBlock()
	{
		if (mode == 4 || mode == 3)
			ByteWordPacker.encryptBlock(blockBuffer, xKey);
		else
			ByteWordPacker.decryptBlock(blockBuffer, xKey);
	}
	// end cipherBlock

}
// endClass
