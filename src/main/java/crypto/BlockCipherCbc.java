/*
 * Runs 8-byte blocks through the inherited mode, transforming each with Rc4Cipher.crypt, a key
 * table from Rc4Cipher.initState, and a two-int state carried between blocks.
 */
package crypto;

final class BlockCipherCbc extends CtsCipherMode {
	private int[] key;
	private int[] state;

	BlockCipherCbc (byte[] key, byte[] iv, int mode, int padding) {
		super(iv, 8, 8, mode, padding);
		this.key = Rc4Cipher.initState(key);
		state = new int[2];
		this.state[1] = 0;
		this.state[0] = 0;
		this.usingFinal = true;
		this.initialized = true;
		this.finalized = true;
	}

	@Override
	protected final void cipherBlock () {
		Rc4Cipher.crypt(blockBuffer, key, state);
	}
}
