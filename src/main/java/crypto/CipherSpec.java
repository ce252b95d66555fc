/*
 * Spec for triple DES with a 64-bit block and IV and keys of two or three 8-byte parts, defaulting
 * to three. Encryption goes to TripleKeyBlockCipher and decryption to DesCipher, and both receive
 * the spec's mode and padding.
 */
package crypto;

/**
 * Triple DES (two or three keys, encrypt-decrypt-encrypt). Its engines are TripleKeyBlockCipher and
 * DesCipher; its core is Kernel64Cipher.
 */
public class CipherSpec extends SymmetricCipherBase {

	public CipherSpec() {
		validKeySizes = new IntTriple[] { new IntTriple(128, 192, 64) };
		validIvSizes = new IntTriple[] { new IntTriple(64, 64, 0) };
		blockSize = 64;
		ivBits = 64;
		keySize = 192;
		mode = 1;
		padding = 1;
	}

	@Override
	public final Codec newEncryptor(byte[] key, byte[] iv) {
		return new TripleKeyBlockCipher(key, iv, mode, padding);
	}

	@Override
	public final Codec newDecryptor(byte[] key, byte[] iv) {
		return new DesCipher(key, iv, mode, padding);
	}

	@Override
	public final void generateKey() throws ConnectionException {
		// keySize / 8 = 24 random bytes, enough for three DES keys.
		setKey(CipherFactory.generateRandom(keySize / 8));
	}

	@Override
	public final void generateIv() {
		setIv(CipherFactory.generateRandom(ivBits / 8));
	}
}
