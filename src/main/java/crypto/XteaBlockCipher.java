/*
 * Applies an XTEA-style cipher to the 8-byte blocks of the inherited mode. The key is loaded into
 * four ints. Codec modes 3 and 4 go to XteaCipher3.crypt, and every other mode decrypts the block
 * inline with the same round count and variant flag.
 */
package crypto;

final class XteaBlockCipher extends CtsCipherMode {
	   private int[] key = new int[4];
	   private int rounds = 32;
	   private int mode3 = 0;

	   XteaBlockCipher (byte[] key, byte[] iv, int codecMode, int padding, int rounds, int mode3) {
		super(iv, 8, 8, codecMode, padding);
		XteaCipher3.loadKey(key, this.key);
		this.rounds = rounds;
		this.mode3 = mode3;
		this.initialized = true;
		this.finalized = true;
	}

	   @Override
	   protected final void cipherBlock () {
		if (mode == 4 || mode == 3) {
			XteaCipher3.crypt(blockBuffer, key, rounds, mode3);
		} else {
			//Decrypt one block inline.
			int[] temp = key;
			int n1 = rounds;
			int alt = mode3;
			int n = 0;
			int sum;
			//decryptional sum
			int y = 0;
			//Output vectors.
			int z = 0;
			int x;
			int k;
			// With mode3 0 the mix parses as (v << 4) ^ ((v >>> 5) + v), because + binds tighter
			// than ^. Any other value uses ((v << 4) ^ (v >>> 5)) + v.
			if (alt == 0) {
				// The sum starts at delta times the round count. For 32 rounds, 0x9E3779B9 × 32
				// wraps to 0xC6EF3720, so both cases agree, and the sum steps back to 0 by the
				// last round.
				if (n1 == 32) {
					sum = 0xc6ef3720;
				} else {
					sum = 0x9E3779B9 * n1;
				}

				y = XteaCipher3.readInt(blockBuffer, 0);
				z = XteaCipher3.readInt(blockBuffer, 4);

				// Repeat operations; this variant mixes as (v << 4) ^ ((v >>> 5) + v).
				while (n < n1) {
					// Each round undoes z first, using the key word chosen by bits 11 and 12 of
					// the sum. It then steps the sum back and undoes y with the key word chosen by
					// the sum's low two bits.
					z -= (y << 4) ^ (y >>> 5) + y ^ temp[(sum >>> 11) & 3] + sum;
					sum -= 0x9E3779B9;
					y -= (z << 4) ^ (z >>> 5) + z ^ temp[sum & 3] + sum;
					n++;
				}

				XteaCipher3.writeInt(y, blockBuffer, 0);
				XteaCipher3.writeInt(z, blockBuffer, 4);
			} else {
				if (n1 == 32) {
					sum = 0xc6ef3720;
				} else {
					sum = 0x9E3779B9 * n1;
				}
				y = XteaCipher3.readInt(blockBuffer, 0);
				z = XteaCipher3.readInt(blockBuffer, 4);

				// Repeat operations
				while (n < n1) {
					k = sum >>> 11;
					k &= 3;
					z -= ((y << 4) ^ (y >>> 5)) + y ^ temp[k] + sum;
					sum = sum - 0x9E3779B9;
					k = sum & 3;
					x = z;
					x = (x << 4) ^ (x >>> 5);
					x = x + z;
					k = temp[k] + sum;
					k = k ^ x;
					y = y - k;
					n++;
				}

				XteaCipher3.writeInt(y, blockBuffer, 0);
				XteaCipher3.writeInt(z, blockBuffer, 4);
			}
		}
	   }
}
