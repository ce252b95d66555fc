package crypto;

/**
 * Block cipher with 8-byte blocks and a configurable round count, built on
 * XteaCipher.
 */
final class XteaCbcCipher extends CtsModeCipher
{
	// Four integers of key schedule.
	private int[] keySchedule = new int[4];

	/**
	 * Number of rounds, 32 unless set by the constructor.
	 */
	private int rounds = 32;

	/**
	 * Creates an instance that is ready to encrypt or decrypt data.
	 *
	 * @param keyBytes the key to be used for encryption or decryption.
	 * @param iv the IV to be used for encryption or decryption.
	 * @param mode the cipher mode.
	 * @param outputSize the feedback size.
	 * @param roundParam the number of rounds.
	 */
	XteaCbcCipher(byte[] keyBytes, byte[] iv, int mode,
		int outputSize, int roundParam) {

		// Block size and secondary size are both 8 bytes.
		super(iv, 8, 8, mode, outputSize);
		XteaCipher.loadKey(keyBytes, keySchedule);
		// roundParam replaces the default of 32 and is used as given.
		rounds = roundParam;
		initialized = true;
		finalized = true;
	}
	// end constructor

	/**
	 * Processes the block buffer in place.
	 */
	@Override
	protected final void processBlock()
	{
		// The block always goes to encryptBlock, whatever the mode, using the configured round
		// count.
		XteaCipher.encryptBlock(this.blockBuffer, this.keySchedule, this.rounds);
	}
	// end processBlock

}
// endClass
