/*
 * Supplies CtsModeCipher with its per-block step. The constructor expands the key into a 52-entry
 * schedule through IdeaCipher2 and marks the cipher initialized and finalized. processBlock then
 * applies IdeaCipher2.cipherBlock with that schedule to blockBuffer.
 */
package crypto;

final class KeyedBlockCipher2 extends CtsModeCipher {

	private short[] keySchedule = new short[52];

	KeyedBlockCipher2(byte[] key, byte[] iv, int cipherMode, int padding) {
		super(iv, 8, 8, cipherMode, padding);
		IdeaCipher2.expandKey(key, this.keySchedule);
		finalized = initialized = true;
	}

	@Override
	protected final void processBlock() {
		IdeaCipher2.cipherBlock(blockBuffer, keySchedule);
	}
}
