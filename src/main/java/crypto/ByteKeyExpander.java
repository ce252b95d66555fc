/*
 * Spec for RC2 with a 64-bit block and IV and a default 128-bit key. newEncryptor and newDecryptor
 * build the engines from the key, IV, mode and padding. The static core stores the key in a
 * schedule and builds an RC2ParameterSpec for every block it processes.
 */
package crypto;

import javax.crypto.spec.RC2ParameterSpec;

/**
 * RC2 (RFC 2268): the spec, whose engines are Rc2Engine and SingleKeyBlockCipher, and the core they
 * call. The JDK's RC2 does the block work, with the effective key length equal to the key's.
 */
final class ByteKeyExpander extends SymmetricCipherBase {

	public ByteKeyExpander() {
		validKeySizes = new IntTriple[] { new IntTriple(40, 1024, 8) };
		validIvSizes = new IntTriple[] { new IntTriple(64, 64, 0) };
		blockSize = 64;
		ivBits = 64;
		// generateKey draws keySize/8 bytes, so the default gives a 16-byte key.
		keySize = 128;
		mode = 1;
		padding = 1;
	}

	@Override
	public final Codec newEncryptor(byte[] key, byte[] iv) {
		return new Rc2Engine(key, iv, mode, padding);
	}

	@Override
	public final Codec newDecryptor(byte[] key, byte[] iv) {
		return new SingleKeyBlockCipher(key, iv, mode, padding);
	}

	@Override
	public final void generateKey() throws ConnectionException {
		setKey(CipherFactory.generateRandom(keySize / 8));
	}

	@Override
	public final void generateIv() {
		setIv(CipherFactory.generateRandom(ivBits / 8));
	}

	static int[] expand(byte[] key) {
		// One int more than the key needs as packed words. A 5-byte key gives 1 + 2 = 3 ints, and
		// a 16-byte key gives 5.
		int[] schedule = new int[1 + (key.length + 3) / 4];
		storeKey(key, 0, key.length, schedule);
		return schedule;
	}

	static void encryptBlock(byte[] block, int[] schedule) {
		// schedule[0] * 8 supplies the effective key bits, which the class keeps equal to the key
		// length. A 16-byte key therefore runs with 128 effective bits.
		cryptBlock("RC2", schedule, new RC2ParameterSpec(schedule[0] * 8), true, block, 0, 8);
	}

	static void decryptBlock(byte[] block, int[] schedule) {
		cryptBlock("RC2", schedule, new RC2ParameterSpec(schedule[0] * 8), false, block, 0, 8);
	}
}
