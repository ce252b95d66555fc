package crypto;

public class BlockCipherSpec extends SymmetricCipherBase {
  public BlockCipherSpec() {
    super();
    // All sizes here are in bits; keySize must be chosen before generateKey.
    validKeySizes = new IntTriple[1]; // Bits
    validKeySizes[0] = new IntTriple(40, 128, 8);

    validIvSizes = new IntTriple[1]; // Bits
    validIvSizes[0] = new IntTriple(64, 64, 0);
    // Default properties
    blockSize = 64; // Bits
    ivBits = 64;
    keySize = 128; // Length in Bits chosen before use.
    mode = 1;
    padding = 1;
  }

  /**
   * Create an object for encryption
   * @param key Encryption Key
   * @param iv Initialisation Vector
   */
  @Override
  public final Codec newEncryptor(byte[] key,byte[] iv){
    return  new CbcCipherMode(key,iv,mode,padding);
  }

  /**
   * Make a random key
   */
  @Override
  public final void generateKey()throws ConnectionException{
    // keySize is in bits, so the default 128 gives a 16-byte random key.
    super.setKey(CipherFactory.generateRandom(keySize / 8));
  }
  /**
   * Set the key to use in encryption.
   * @param key the key bytes
   */
  @Override
  public final void setKey(byte[] key)throws ConnectionException{
    super.setKey(key);
  }
  /**
   * Create an object for decryption
   * @param key Encryption Key
   * @param iv Initialisation Vector
   */
  @Override
  public final Codec newDecryptor(byte[] key,byte[] iv){
    return new Cipher128Mode(key,iv,mode,padding);
  }

  /**
   * Make a random IV
   */
  @Override
  public final void generateIv(){
    // ivBits is in bits, so 64 gives an 8-byte IV, the one fixed IV size.
    setIv(CipherFactory.generateRandom(ivBits / 8));
  }
}
