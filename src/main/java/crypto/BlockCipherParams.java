/*
 * Sets up a symmetric cipher with 128-bit keys, 64-bit IVs and 64-bit blocks. It passes mode,
 * padding, a 64-bit IV width and a zero counter offset to XteaBlockCipher for encryption and to
 * XteaStreamCipher for decryption.
 */
package crypto;

public class BlockCipherParams extends SymmetricCipherBase {

    private int ivBits2 = 0;
    private int counterOffset = 0;

    public BlockCipherParams() {
        validKeySizes = new IntTriple[]{new IntTriple(128, 128, 0)};
        validIvSizes = new IntTriple[]{new IntTriple(64, 64, 0)};
        ivBits2 = 64;

        // inherit from SymmetricCipherBase
        blockSize = 64;
        ivBits = 64;
        keySize = 128;
        mode = 1;
        padding = 1;

    }

    @Override
	public final Codec newEncryptor(byte[] key, byte[] iv) {
        return new XteaBlockCipher(key, iv, mode, padding, ivBits2, counterOffset);
    }

    @Override
	public final void generateKey() throws ConnectionException {
        // Draws 16 random bytes (128 / 8) and installs them through setKey.
        byte[] key = CipherFactory.generateRandom(keySize / 8);
        setKey(key);
    }

    @Override
	public final Codec newDecryptor(byte[] key, byte[] iv) {
        return new XteaStreamCipher(key, iv, mode, padding, ivBits2, counterOffset);
    }

    @Override
	public final void generateIv() {
        byte[] iv = CipherFactory.generateRandom(ivBits / 8);
        setIv(iv);
    }

}
