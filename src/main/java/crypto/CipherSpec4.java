/*
 * Configures a block cipher with a 64-bit block and IV, a 128-bit default key, mode 1 and padding
 * 1. Key and IV sizes are both listed as IntTriple(8, 2048, 8). Encryptors are BlockCipherCbc
 * instances and decryptors are KeyedBlockEngine instances, each built with the current mode and
 * padding. generateKey and generateIv fill the key and IV with random bytes sized from these bit
 * counts.
 */
package crypto;

public class CipherSpec4 extends SymmetricCipherBase {


  public final Codec newEncryptor(byte[] key, byte[] iv) {
    return new BlockCipherCbc(key, iv, mode, padding);
  }
  public final void generateKey() throws ConnectionException {
    // keySize is in bits, so the default 128 asks for 16 random bytes.
    setKey(CipherFactory.generateRandom(keySize / 8));
  }
  public final Codec newDecryptor(byte[] key, byte[] iv) {

    return new KeyedBlockEngine(key, iv, mode, padding);
  }
  public final void generateIv() {
    // ivBits is in bits, so the default 64 asks for 8 random bytes.
    setIv(CipherFactory.generateRandom(ivBits / 8));
  }
  public CipherSpec4() {
    this.validKeySizes = new IntTriple[] {
        new IntTriple(8, 2048, 8)
    };
    this.validIvSizes = new IntTriple[] {
        new IntTriple(8, 2048, 8)
    };
    this.blockSize = 64;
    this.ivBits = 64;
    this.keySize = 128;
    mode = 1;
    padding = 1;
  }

}
