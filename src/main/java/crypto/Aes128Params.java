/*
 * Configures a symmetric cipher with a single 128-bit key size, a single 64-bit IV size, 64-bit
 * blocks, mode 1 and padding 1, and builds its encryptor and decryptor codecs from those settings.
 */
package crypto;

public class Aes128Params extends SymmetricCipherBase {

    public Aes128Params() {
        validKeySizes = new IntTriple[]{new IntTriple(128, 128, 0)};
        validIvSizes = new IntTriple[]{new IntTriple(64, 64, 0)};
        blockSize = 64;
        ivBits = 64;
        keySize = 128;
        mode = 1;
        padding = 1;
    }

    @Override
	public final Codec newEncryptor(byte[] key, byte[] iv) {
        return new IdeaCipher(key, iv, mode, padding);
    }

    @Override
	public final void generateKey() throws ConnectionException {
        // keySize / 8 turns 128 bits into 16 random bytes.
        byte[] key = CipherFactory.generateRandom(keySize / 8);
        super.setKey(key);
    }

    @Override
	public final void setKey(byte[] key) throws ConnectionException {
        super.setKey(key);
    }

    @Override
	public final Codec newDecryptor(byte[] key, byte[] iv) {
        return new KeyedBlockCipher2(key, iv, mode, padding);
    }

    @Override
	public final void generateIv() {
        // ivBits / 8 gives 8 random bytes for the 64-bit IV.
        byte[] iv = CipherFactory.generateRandom(ivBits / 8);
        setIv(iv);
    }
}
