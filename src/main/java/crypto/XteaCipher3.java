package crypto;

/**
 * XTEA block operations.
 * 
 */
public final class XteaCipher3 extends BlockCipherParams {

	/**
	 * Read a big-endian integer from four data bytes.
	 * 
	 * @param buffer the buffer containing the integer.
	 * @param offset the offset to read the integer from.
	 *
	 * @return the value read from the buffer.
	 */
	static int readInt(byte[] buffer, int offset) {
		// Masks stop sign extension: byte 0xFF is -1 and would otherwise set all higher bits.
		return ((buffer[offset] << 24) & 0xFF000000) | ((buffer[offset + 1] << 16) & 0x00FF0000)
				| ((buffer[offset + 2] << 8) & 0x0000FF00) | (buffer[offset + 3] & 0x000000FF);
	}

	/**
	 * Write an integer value into four data bytes, big-endian.
	 * 
	 * @param value the integer value to write.
	 * @param buffer the buffer to write the integer value to.
	 * @param offset the offset to write the integer to.
	 */
	static void writeInt(int value, byte[] buffer, int offset) {
		buffer[offset] = (byte) (value >>> 24);
		buffer[offset + 1] = (byte) (value >>> 16);
		buffer[offset + 2] = (byte) (value >>> 8);
		buffer[offset + 3] = (byte) value;
	}

	/**
	 * Turn a key value into four subkeys.
	 * 
	 * @param key the key to perform key setup on.
	 * @param subkeys where to place the four subkeys.
	 */
	static void loadKey(byte[] key, int[] subkeys) {
		int i;
		for (i = 0; i < 4; ++i) {
			// Needs at least 16 key bytes, read as four big-endian words.
			subkeys[i] = readInt(key, i * 4);
		}
	}

	/**
	 * Encrypt an 8-byte block in place.
	 * 
	 * @param data the block to encrypt.
	 * @param subkeys the subkeys to use in the crypto operations.
	 * @param rounds the number of rounds to perform.
	 * @param action 0 for the round function grouped as (v << 4) ^ ((v >>> 5) + v),
	 *     any other value for the standard XTEA round function.
	 */
	static void crypt(byte[] data, int[] subkeys, int rounds, int action) {
		// Data is a 64-bit vector.
		int left = readInt(data, 0);
		// data must hold at least 8 bytes; the result overwrites the first 8.
		int right = readInt(data, 4);

		// Subtracting 1640531527 adds the XTEA delta 0x9E3779B9.
		if (action == 0) {
			int sum = 0;
			for (int i = 0; i < rounds; ++i) {
				// The first half takes its subkey from sum before the delta is added, the second
				// from bits 11 and 12 after.
				left += (right << 4) ^ ((right >>> 5) + right) ^ (subkeys[sum & 3] + sum);
				sum -= 1640531527;
				right += (left << 4) ^ ((left >>> 5) + left) ^ (subkeys[(sum >>> 11) & 3] + sum);
			}
		} else {
			int sum = 0;
			for (int i = 0; i < rounds; ++i) {
				left += (((right << 4) ^ (right >>> 5)) + right) ^ (subkeys[sum & 3] + sum);
				sum -= 1640531527;
				right += (((left << 4) ^ (left >>> 5)) + left) ^ (subkeys[(sum >>> 11) & 3] + sum);
			}
		}

		// Return the result.
		writeInt(left, data, 0);
		writeInt(right, data, 4);
	}
}
