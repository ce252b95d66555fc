package crypto;

/**
 * Implements a cipher whose block size is the IV length, built on
 * XteaCipher2.
 */
final class TeaCipher extends CtsCipherMode
{
	// Four integers of key.
	private int[] keyWords = new int[4];

	/**
	 * Creates an instance that is ready to encrypt or decrypt data.
	 *
	 * @param keyBytes the key to be used for encryption or decryption.
	 * @param iv the IV to be used for encryption or decryption; its length
	 * is the block size.
	 * @param mode the cipher mode.
	 * @param outputSize the feedback size.
	 */
	TeaCipher(byte[] keyBytes, byte[] iv, int mode, int outputSize)
	{
		// The IV length sets both block sizes; decryption works on length / 4 words, so an 8-byte
		// IV gives 2 words.
		super(iv, iv.length, iv.length, mode, outputSize);

		XteaCipher2.loadKey(keyBytes, keyWords);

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
			XteaCipher2.encrypt(this.blockBuffer, this.keyWords);
		else {
			// Local vars used for quickness.
			byte[] v = this.blockBuffer;
			int[] k = this.keyWords;

			int n = v.length >>> 2;
			// Fewer words mean more rounds: n = 2 gives 6 + 26 = 32 rounds.
			int rounds = 6 + 52 / n;
			int DELTA = 0x9e3779b9;
			// Decryption starts from the final sum, rounds × DELTA with int wraparound, and steps
			// back to zero.
			int sum = rounds * DELTA;
			int y, z = 0, p, q;

			int[] intV = new int[n];
			for (int index = 0; index < intV.length; index++)
				intV[index] = XteaCipher2.readInt(v, index * 4);

			y = intV[0]; // 0

			while (sum != 0) {
				// q selects which key words this round uses.
				q = (int)((sum >>> 2) & 3);

				// Words are restored from last to first; y holds the word just restored.
				for (p = n - 1; p > 0; p--) {
					z = intV[p - 1];
					intV[p] -= (y ^ sum) + (z ^ k[p & 3 ^ q]) ^ ((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4));
					y = intV[p];
				} // endFor

				z = intV[n - 1];
				// After the loop p is 0, so the key index is just q.
				intV[0] -= (y ^ sum) + (k[p & 3 ^ q] ^ z) ^ ((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4));
				y = intV[0];

				sum -= DELTA;
			} // endWhile

			for (int index = 0; index < n; index++)
				XteaCipher2.writeInt(intV[index], v, index * 4);
		}
	}
	// end cipherBlock

}
// endClass
