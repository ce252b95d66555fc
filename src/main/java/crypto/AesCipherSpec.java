/*
 * Cipher settings fixed to 128-bit keys, 64-bit IVs and 64-bit blocks with mode 1 and padding 1.
 * Encryptors are XteaBlockCipher2 and decryptors XteaCbcCipher, both built with mode2 set to 64.
 */
package crypto;

public class AesCipherSpec extends SymmetricCipherBase {
	private int mode2 = 0;
	public AesCipherSpec(){
		validKeySizes = new IntTriple[]{new IntTriple(128,128,0)};
		validIvSizes = new IntTriple[]{new IntTriple(64,64,0)};
		mode2 = 64;
		blockSize = 64;
		ivBits = 64;
		keySize = 128;
		mode = 1;
		padding = 1;
	}
	@Override
	public final void generateKey() throws ConnectionException {setKey(CipherFactory.generateRandom(keySize/8));}
	@Override
	public final void generateIv(){setIv(CipherFactory.generateRandom(ivBits/8));}
	@Override
	public final Codec newEncryptor(byte [] k, byte [] i){return new XteaBlockCipher2(k, i, mode, padding, mode2);}
	@Override
	public final Codec newDecryptor(byte [] k, byte [] i){return new XteaCbcCipher(k, i, mode, padding, mode2);}
}
