/*
 * Describes one symmetric cipher: one 128-bit key size, 64-bit blocks, and IVs from 64 bits upward
 * in 32-bit steps. Encryption builds a TeaCipher and decryption a KeyedCipher, both with the
 * configured mode and padding.
 */
package crypto;

public class CipherSpec3 extends SymmetricCipherBase {
	public CipherSpec3 () {
		super();
		this.validKeySizes = new IntTriple[]{new IntTriple(128, 128, 0)};
		this.validIvSizes = new IntTriple[]{new IntTriple(64, 2147483615, 32)};

		this.blockSize  = 64;
		this.ivBits     = 64;
		this.keySize    = 128;
		this.mode       = 1;
		this.padding = 1;
	}

	@Override
	public final Codec newEncryptor (byte[] key, byte[] iv) {
		return(new TeaCipher(key, iv, mode, padding));
	}

	@Override
	public final void generateKey () throws ConnectionException {
		// 128 / 8 gives 16 random key bytes; generateIv likewise draws 64 / 8 = 8 bytes.
		setKey(CipherFactory.generateRandom(keySize / 8));
	}

	@Override
	public final Codec newDecryptor (byte[] key, byte[] iv) {
		return(new KeyedCipher(key, iv, mode, padding));
	}

	@Override
	public final void generateIv () {
		setIv(CipherFactory.generateRandom(ivBits / 8));
	}
}
