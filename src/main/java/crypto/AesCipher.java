/*
 * expandKey puts the raw key into both schedules through storeKey. Each block call passes exactly
 * one 16-byte block at offset 0 to cryptBlock, using the encryption schedule or the decryption
 * schedule under the name AES.
 */
package crypto;

/**
 * AES core (FIPS-197) for Rc5Cipher and Cipher64; the JDK's AES does the block work.
 */
final class AesCipher extends AesCipherSpec2 {

	/** Fills both schedules and returns the round count: 10, 12 or 14 for a 16, 24 or 32-byte key. */
	static int expandKey(byte[] key, int[] encryptKeys, int[] decryptKeys) {
		storeKey(key, 0, key.length, encryptKeys);
		storeKey(key, 0, key.length, decryptKeys);
		return key.length / 4 + 6;
	}

	static void encryptBlock(byte[] block, int[] keys, int rounds) {
		cryptBlock("AES", keys, null, true, block, 0, 16);
	}

	static void decryptBlock(byte[] block, int[] keys, int rounds) {
		cryptBlock("AES", keys, null, false, block, 0, 16);
	}
}
