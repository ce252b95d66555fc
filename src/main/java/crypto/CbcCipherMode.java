package crypto;

/**
 * Cipher context working on 8-byte blocks with the KeyScheduler routines.
 * 
 */
final class CbcCipherMode extends CtsCipherMode {
	private int[] keySchedule = new int[16];
	private byte[] keyBytes2 = new byte[16];
	private int rounds = 16;

	/**
	 * Create a cipher context.
	 * 
	 * @param key the key value to set.
	 * @param cipherIV the initialization vector to use in encrypt/decrypt operations.
	 * @param keySize the key size to use.
	 * @param mode the cipher mode to use.
	 */
	CbcCipherMode(byte[] key, byte[] cipherIV, int keySize, int mode) {
		super(cipherIV, 8, 8, keySize, mode);
		// The round count comes from key expansion and replaces the default of 16.
		this.rounds = KeyScheduler.expandKey(key, keySchedule, keyBytes2);
		initialized = true;
		finalized = true;
	}

	/**
	 * Perform crypto operations on a block.
	 */
	@Override
	protected final void cipherBlock() {
		// Modes 4 and 3 encrypt; every other mode decrypts.
		if (mode == 4 || mode == 3) {
			KeyScheduler.encryptBlock(blockBuffer, keySchedule, keyBytes2, rounds);
		} else {
			KeyScheduler.decryptBlock(blockBuffer, keySchedule, keyBytes2, rounds);
		}
	}
}
