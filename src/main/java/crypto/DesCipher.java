/*
 * Block cipher over 8-byte blocks with three subkey schedules expanded from the key at byte
 * offsets 0, 8 and 16. processBlock runs Kernel64Cipher.encrypt on the current block with all
 * three schedules, in that order.
 */
package crypto;

final class DesCipher extends CtsModeCipher {

	private int subkeys1[];
	private int subkeys2[];
	private int subkeys3[];
	
	DesCipher(byte[] key, byte[] iv, int padding, int direction) {
		super(iv, 8, 8, padding, direction);
		subkeys1 = new int[32];
		subkeys2 = new int[32];
		// Each schedule takes 8 key bytes starting at the given offset, so the key needs at least
		// 16 bytes.
		ByteWordPacker.expandKey(key, 0, subkeys1 );
		ByteWordPacker.expandKey(key, 8, subkeys2 );
		// a 24-byte key carries a third key; otherwise the first one is reused
		if (key.length == 24) {
			subkeys3 = new int[32];
			ByteWordPacker.expandKey(key,16, subkeys3);
		}
		else {
			subkeys3 = subkeys1;
		}
		initialized = true;
		finalized = true;
	}

	@Override
	protected final void processBlock() {
		Kernel64Cipher.encrypt(blockBuffer, subkeys1, subkeys2, subkeys3);
	}

}
