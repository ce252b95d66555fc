/*
 * expandKey stores the raw key in p. Each block call hands exactly one 8-byte block at offset 0 to
 * cryptBlock under the name Blowfish, with the encrypt flag choosing the direction.
 */
package crypto;

/**
 * Blowfish core for BlowfishEngine and BlowfishCipher; the JDK's Blowfish does the block work, so
 * the key goes in P and the S-boxes stay unused.
 */
final class BlowfishCore extends BlowfishCipher2 {

	static void expandKey(byte[] key, int[] p, int[] s0, int[] s1, int[] s2, int[] s3) {
		storeKey(key, 0, key.length, p);
	}

	static void encryptBlock(byte[] block, int[] p, int[] s0, int[] s1, int[] s2, int[] s3) {
		cryptBlock("Blowfish", p, null, true, block, 0, 8);
	}

	static void decryptBlock(byte[] block, int[] p, int[] s0, int[] s1, int[] s2, int[] s3) {
		cryptBlock("Blowfish", p, null, false, block, 0, 8);
	}
}
