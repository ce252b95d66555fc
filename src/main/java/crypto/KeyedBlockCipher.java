package crypto;

final class KeyedBlockCipher extends CtsCipherMode {

	private int[] keys = new int[40];
	private int[] sBox = new int[1024];

	/**
	 * @param tkey The key
	 * @param tiv The initialization vector
	 * @param tmode A cipher mode.
	 * @param tcsMode Ciphertext Stealing mode
	 */
	KeyedBlockCipher(byte[] tkey, byte[] tiv, int tmode, int tcsMode) {
		super(tiv, 16, 16, tmode, tcsMode);
		// keys and sBox are filled in place.
		TwofishCipher.expandKey(tkey, keys, sBox); // expand the key into keys and sBox
		this.initialized = true;
		this.finalized = true;
	}

	/**
	 * Processes the current block, called by CtsCipherMode.
	 */
	@Override
	protected final void cipherBlock() {
		// The same schedule serves both directions; modes 3 and 4 encrypt, all other modes
		// decrypt.
		if (mode == 4 || mode == 3)
			TwofishCipher.encryptBlock(this.blockBuffer, keys, sBox);
		// the reverse direction is used for all other modes
		else
			TwofishCipher.decryptBlock(this.blockBuffer, keys, sBox);
	} // end CipherBlock
}
