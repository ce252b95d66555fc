/*
 * Base for cipher specifications: it holds the key, the IV, their bit sizes, mode, padding and the
 * table of allowed key sizes, and subclasses build encoders and decoders from the key and IV.
 * setKey validates the length through setKeySize before storing a copy.
 */
package crypto;

public abstract class CipherSpec2 {
	protected int mode;
	protected byte [] key=null;
	protected byte [] iv=null;
	protected int keySize;
	protected int ivBits;
	protected int blockSize;
	protected int padding;
	protected IntTriple[] validKeySizes;
	protected IntTriple[] validIvSizes;
	public abstract void generateKey() throws ConnectionException;
	public abstract void generateIv();
	public abstract Codec newEncryptor(byte [] key, byte [] iv);
	public abstract Codec newDecryptor(byte [] key, byte [] iv);
	/**
	 * Passes key and iv exactly as they are, without generating missing ones.
	 */
	public final Codec getEncryptor(){return newEncryptor(key,iv);}
	public final void setMode(int mode2){mode = mode2;}
	public final void setPadding(int padding2){padding = padding2;}
	public final void setIv(byte [] kPp){
		ivBits = kPp.length<<3;
		iv = (byte [])kPp.clone();
	}
	public void setKey(byte [] kPp) throws ConnectionException {
		// The size check runs first, so a rejected length throws and leaves key unchanged.
		setKeySize(kPp.length<<3);
		key = (byte [])kPp.clone();
	}
	public final void setKeySize(int keySize2) throws ConnectionException {
		boolean invalidKeySize = true;
		// each range is stepped from first to second; the size is valid if some range reaches it
		loop2:for (int s=0; s<validKeySizes.length; s++) {
			IntTriple keySizeRange = validKeySizes[s];
			int sz = keySizeRange.first;
			for (int z=sz; z!=keySize2; z+=keySizeRange.third) {if (z==keySizeRange.second){continue loop2;}}
			invalidKeySize = false;
			break;
		}
		if (invalidKeySize) {throw new ConnectionException("Key size is not valid for this algorithm.");}
		keySize = keySize2;
	}
	/**
	 * A missing key or IV is generated here first, so a fresh spec gets random values on its first
	 * decryptor.
	 */
	public final Codec getDecryptor()throws ConnectionException{if (key==null){generateKey();}if (iv==null){generateIv();}return newDecryptor(key,iv);}
}
