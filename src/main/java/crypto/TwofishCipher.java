/*
 * Describes Twofish and runs its blocks. The defaults are a 256-bit key, 128-bit block and IV, and
 * mode and padding 1, and each new encryptor or decryptor takes the mode and padding current at
 * that call. The static methods form the block core: expandKey stores the key in the subkey array,
 * and each block call builds a new Bouncy Castle engine from it.
 */
package crypto;

import org.bouncycastle.crypto.engines.TwofishEngine;

/**
 * Twofish: the spec, whose engines are KeyedBlockCipher and TwofishBlockCipher, and the core they
 * call. The JDK has no Twofish, so Bouncy Castle's does the block work; the key goes in the subkey
 * array and the S-box table stays unused.
 */
final class TwofishCipher extends SymmetricCipherBase {

	public TwofishCipher() {
		validKeySizes = new IntTriple[] { new IntTriple(128, 256, 64) };
		validIvSizes = new IntTriple[] { new IntTriple(128, 128, 0) };
		blockSize = 128;
		ivBits = 128;
		keySize = 256;
		mode = 1;
		padding = 1;
	}

	@Override
	public final Codec newEncryptor(byte[] key, byte[] iv) {
		return new KeyedBlockCipher(key, iv, mode, padding);
	}

	@Override
	public final Codec newDecryptor(byte[] key, byte[] iv) {
		return new TwofishBlockCipher(key, iv, mode, padding);
	}

	@Override
	public final void generateKey() throws ConnectionException {
		// Draws keySize / 8 random bytes, which is 32 at the default size; generateIv likewise
		// draws ivBits / 8, which is 16.
		setKey(CipherFactory.generateRandom(keySize / 8));
	}

	@Override
	public final void generateIv() {
		setIv(CipherFactory.generateRandom(ivBits / 8));
	}

	static void expandKey(byte[] key, int[] subkeys, int[] sBox) {
		storeKey(key, 0, key.length, subkeys);
	}

	static void encryptBlock(byte[] block, int[] subkeys, int[] sBox) {
		cryptBlock(new TwofishEngine(), subkeys, true, block);
	}

	static void decryptBlock(byte[] block, int[] subkeys, int[] sBox) {
		cryptBlock(new TwofishEngine(), subkeys, false, block);
	}
}
