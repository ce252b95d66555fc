/*
 * The constructor expands the key once into the subkey and S-box arrays. processBlock then passes
 * each 16-byte blockBuffer through TwofishCipher.encryptBlock.
 */
package crypto;

/**
 * Block cipher modes on TwofishCipher with 16-byte blocks; every block is encrypted.
 */
final class TwofishBlockCipher extends CtsModeCipher {

	private int[] subkeys = new int[40];
	private int[] sBox = new int[1024];

	TwofishBlockCipher(byte[] key, byte[] iv, int mode, int padding) {
		super(iv, 16, 16, mode, padding);
		TwofishCipher.expandKey(key, subkeys, sBox);
		initialized = true;
		finalized = true;
	}

	@Override
	protected final void processBlock() {
		TwofishCipher.encryptBlock(blockBuffer, subkeys, sBox);
	}
}
