/*
 * The constructor expands the key once into roundKeys. cipherBlock then transforms each 8-byte
 * blockBuffer in place through ByteKeyExpander, taking the direction from the mode number.
 */
package crypto;

/**
 * Cipher with 8-byte blocks built on ByteKeyExpander (RC2): modes 3 and 4 encrypt, the others
 * decrypt.
 */
final class Rc2Engine extends CtsCipherMode {

	private int[] roundKeys;

	Rc2Engine(byte[] key, byte[] iv, int mode, int padding) {
		super(iv, 8, 8, mode, padding);
		roundKeys = ByteKeyExpander.expand(key);
		initialized = true;
		finalized = true;
	}

	@Override
	protected final void cipherBlock() {
		if (mode == 4 || mode == 3)
			ByteKeyExpander.encryptBlock(blockBuffer, roundKeys);
		else
			ByteKeyExpander.decryptBlock(blockBuffer, roundKeys);
	}
}
