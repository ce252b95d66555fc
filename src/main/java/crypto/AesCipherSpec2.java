/*
 * Holds settings for a cipher with a 256-bit default key and a 128-bit IV and block. It builds an
 * Rc5Cipher to encrypt and a Cipher64 to decrypt, passing each the current mode and padding.
 */
package crypto;

public class AesCipherSpec2 extends SymmetricCipherBase {

    public AesCipherSpec2() {
        IntTriple[] i = new IntTriple[]{new IntTriple(128, 256, 64)};
        validKeySizes = i;
        IntTriple[] i2 = new IntTriple[]{new IntTriple(128, 128, 0)};
        validIvSizes = i2;
        blockSize = 128;
        ivBits = 128;
        keySize = 256;
        mode = 1;
        padding = 1;
    }

    @Override
    public final Codec newEncryptor(byte[] iv, byte[] iv2) {
        return new Rc5Cipher(iv, iv2, mode, padding);
    }

    @Override
    public final void generateKey() throws ConnectionException {
        // keySize is in bits, so the default of 256 asks for 32 random bytes; generateIv likewise
        // asks for 128 / 8 = 16.
        setKey(CipherFactory.generateRandom(keySize / 8));
    }

    @Override
    public final Codec newDecryptor(byte[] iv, byte[] iv2) {
        return new Cipher64(iv, iv2, mode, padding);
    }

    @Override
    public final void generateIv() {
        setIv(CipherFactory.generateRandom(ivBits / 8));
    }
}
