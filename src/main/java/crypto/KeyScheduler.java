/*
 * expandKey stores the raw key in the masking-key array. Each encrypt or decrypt call then builds
 * a new Bouncy Castle CAST5 engine from that array and transforms one block, so no engine is kept
 * between calls.
 */
package crypto;

import org.bouncycastle.crypto.engines.CAST5Engine;

/**
 * CAST5 core (RFC 2144) for CbcCipherMode and Cipher128Mode. The JDK has no CAST5, so Bouncy
 * Castle's does the block work; the key goes in the masking-key array.
 */
final class KeyScheduler extends BlockCipherSpec {

	/** Returns the round count: 12 for keys of 80 bits or less, else 16. */
	static int expandKey(byte[] key, int[] maskingKeys, byte[] rotationKeys) {
		storeKey(key, 0, key.length, maskingKeys);
		return key.length <= 10 ? 12 : 16;
	}

	static void encryptBlock(byte[] block, int[] maskingKeys, byte[] rotationKeys, int rounds) {
		cryptBlock(new CAST5Engine(), maskingKeys, true, block);
	}

	static void decryptBlock(byte[] block, int[] maskingKeys, byte[] rotationKeys, int rounds) {
		cryptBlock(new CAST5Engine(), maskingKeys, false, block);
	}
}
