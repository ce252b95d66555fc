package crypto;

/**
 * Cipher with 16-byte blocks built on AesCipher.
 */
final class Rc5Cipher extends CtsCipherMode
{

	/**
	 * Key schedule for this cipher mode.
	 */
	private int[] keyWords
	 = new int[64];

	/**
	 * The number of rounds used in this cipher instance.
	 */
	private int rounds = 10;

	/**
	 * Creates an instance that is ready to encrypt or decrypt data.
	 *
	 * @param keyBytes the key to be used for encryption or decryption.
	 * @param iv the IV to be used for encryption or decryption.
	 * @param mode the cipher mode.
	 * @param outputSize the feedback size.
	 */
	Rc5Cipher(byte[] keyBytes, byte[] iv, int mode, int outputSize)
	{
		// 16-byte blocks.
		super(iv, 16, 16, mode, outputSize);

		// Modes 3 and 4 keep the first schedule, the others the second.
		if (mode == 4 || mode == 3)
			rounds = AesCipher.expandKey(keyBytes, this.keyWords, new int[64]);

		else
			rounds = AesCipher.expandKey(keyBytes, new int[64], this.keyWords);

		// rounds now holds the count returned by expandKey, not the default of 10.
		this.initialized = true;
		this.finalized = true;
	}
	// end constructor

	/**
	 * Ciphers the block buffer in place: modes 3 and 4 encrypt, the others
	 * decrypt.
	 */
	@Override
	protected final void cipherBlock()
	{
		// Modes 3 and 4 go to processOfb and processCtr, which need the forward block function in
		// both directions; this must match the schedule chosen in the constructor.
		if (mode == 4 || mode == 3)
			AesCipher.encryptBlock(blockBuffer, keyWords, rounds);
		else
			AesCipher.decryptBlock(blockBuffer, keyWords, rounds);
	}
	// end cipherBlock

}
// endclass
