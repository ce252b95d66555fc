/*
 * Expands the key once into an 18-word array and four 256-word tables through BlowfishCore, then
 * encrypts each 8-byte block in blockBuffer with them.
 */
package crypto;

final class BlowfishCipher extends CtsModeCipher {

	private int[] pArray = new int[18];
	private int[] s0 = new int[256];
	private int[] s1 = new int[256];
	private int[] s2 = new int[256];
	private int[] s3 = new int[256];

	BlowfishCipher(byte[] key, byte[] iv, int padding, int direction) {
		super(iv,8, 8, padding, direction);
		BlowfishCore.expandKey(key, pArray, s0, s1, s2, s3);
		initialized = true;
		finalized = true;
	}

	@Override
	protected final void processBlock() {
		BlowfishCore.encryptBlock(blockBuffer, pArray , s0, s1, s2, s3);
	}

}
