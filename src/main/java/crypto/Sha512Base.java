/*
 * Buffers input into 128-byte blocks and folds each full block into the eight 64-bit state words.
 * finish pads the tail with 0x80, zeros and a 128-bit big-endian bit count, then reads the state
 * out big-endian. reset and the end of finish both call init, so an instance is ready for a new
 * message after every digest. copyTo lets a clone carry a half-fed message into a new instance.
 */
package crypto;

/**
 * SHA-512 family (FIPS 180-4) over 128-byte blocks. Subclasses set hashBits and, in init, their own
 * starting words; the digest is the first hashBits / 8 bytes of state.
 */
abstract class Sha512Base extends HashBase implements Cloneable {

	/**
	 * One constant per round, added as K[t] in round t of processBlock.
	 */
	private static final long[] K = {
		0x428A2F98D728AE22L, 0x7137449123EF65CDL, 0xB5C0FBCFEC4D3B2FL, 0xE9B5DBA58189DBBCL,
		0x3956C25BF348B538L, 0x59F111F1B605D019L, 0x923F82A4AF194F9BL, 0xAB1C5ED5DA6D8118L,
		0xD807AA98A3030242L, 0x12835B0145706FBEL, 0x243185BE4EE4B28CL, 0x550C7DC3D5FFB4E2L,
		0x72BE5D74F27B896FL, 0x80DEB1FE3B1696B1L, 0x9BDC06A725C71235L, 0xC19BF174CF692694L,
		0xE49B69C19EF14AD2L, 0xEFBE4786384F25E3L, 0x0FC19DC68B8CD5B5L, 0x240CA1CC77AC9C65L,
		0x2DE92C6F592B0275L, 0x4A7484AA6EA6E483L, 0x5CB0A9DCBD41FBD4L, 0x76F988DA831153B5L,
		0x983E5152EE66DFABL, 0xA831C66D2DB43210L, 0xB00327C898FB213FL, 0xBF597FC7BEEF0EE4L,
		0xC6E00BF33DA88FC2L, 0xD5A79147930AA725L, 0x06CA6351E003826FL, 0x142929670A0E6E70L,
		0x27B70A8546D22FFCL, 0x2E1B21385C26C926L, 0x4D2C6DFC5AC42AEDL, 0x53380D139D95B3DFL,
		0x650A73548BAF63DEL, 0x766A0ABB3C77B2A8L, 0x81C2C92E47EDAEE6L, 0x92722C851482353BL,
		0xA2BFE8A14CF10364L, 0xA81A664BBC423001L, 0xC24B8B70D0F89791L, 0xC76C51A30654BE30L,
		0xD192E819D6EF5218L, 0xD69906245565A910L, 0xF40E35855771202AL, 0x106AA07032BBD1B8L,
		0x19A4C116B8D2D0C8L, 0x1E376C085141AB53L, 0x2748774CDF8EEB99L, 0x34B0BCB5E19B48A8L,
		0x391C0CB3C5C95A63L, 0x4ED8AA4AE3418ACBL, 0x5B9CCA4F7763E373L, 0x682E6FF3D6B2B8A3L,
		0x748F82EE5DEFB2FCL, 0x78A5636F43172F60L, 0x84C87814A1F0AB72L, 0x8CC702081A6439ECL,
		0x90BEFFFA23631E28L, 0xA4506CEBDE82BDE9L, 0xBEF9A3F7B2C67915L, 0xC67178F2E372532BL,
		0xCA273ECEEA26619CL, 0xD186B8C721C0C207L, 0xEADA7DD6CDE0EB1EL, 0xF57D4F7FEE6ED178L,
		0x06F067AA72176FBAL, 0x0A637DC5A2C898A6L, 0x113F9804BEF90DAEL, 0x1B710B35131C471BL,
		0x28DB77F523047D84L, 0x32CAAB7B40C72493L, 0x3C9EBE0A15C9BEBCL, 0x431D67C49C100D4CL,
		0x4CC5D4BECB3E42B6L, 0x597F299CFC657E2AL, 0x5FCB6FAB3AD6FAECL, 0x6C44198C4A475817L
	};

	protected int hashBits = 512;
	protected long[] state = new long[8];
	private byte[] block = new byte[128];
	/**
	 * Bytes held in block. Between calls this is always 0 to 127, because a full block is
	 * processed at once.
	 */
	private int blockLength;
	/** Message length in bytes; the 128-bit bit count is formed from it at the end. */
	private long byteCount;
	/**
	 * The message schedule is rebuilt for every block, so copyTo does not need to copy it.
	 */
	private final long[] w = new long[80];

	/** Sets the SHA-512 starting words and clears the buffered input. */
	public void init() {
		bitLength = hashBits;
		blockLength = 0;
		byteCount = 0;
		state[0] = 0x6A09E667F3BCC908L;
		state[1] = 0xBB67AE8584CAA73BL;
		state[2] = 0x3C6EF372FE94F82BL;
		state[3] = 0xA54FF53A5F1D36F1L;
		state[4] = 0x510E527FADE682D1L;
		state[5] = 0x9B05688C2B3E6C1FL;
		state[6] = 0x1F83D9ABFB41BD6BL;
		state[7] = 0x5BE0CD19137E2179L;
	}

	@Override
	public final void reset() {
		init();
	}

	@Override
	protected final void update(byte[] data, int offset, int length) {
		byteCount += length;
		while (length > 0) {
			// Takes as much as fits in the block. With 100 bytes buffered and 50 given, 28 go now,
			// the block is processed, and the other 22 start the next block.
			int n = Math.min(length, 128 - blockLength);
			System.arraycopy(data, offset, block, blockLength, n);
			blockLength += n;
			offset += n;
			length -= n;
			if (blockLength == 128) {
				processBlock();
			}
		}
	}

	/** Pads, appends the bit count, and returns the digest; the state then starts over. */
	@Override
	protected final byte[] finish() {
		// Byte count times 8 as a 128-bit number: the low word loses the top three bits of
		// byteCount, which become the high word. For example, 2^61 bytes gives bits 0 and bitsHigh
		// 1.
		long bits = byteCount << 3;
		long bitsHigh = byteCount >>> 61;
		block[blockLength++] = (byte) 0x80;
		// Above 112 after the 0x80, there is no room for the 16-byte count. With 111 bytes
		// buffered the 0x80 ends at 112 and one block suffices; with 112 bytes a second,
		// zero-filled block is needed.
		if (blockLength > 112) {
			while (blockLength < 128) {
				block[blockLength++] = 0;
			}
			processBlock();
		}
		while (blockLength < 112) {
			block[blockLength++] = 0;
		}
		for (int i = 0; i < 8; i++) {
			block[112 + i] = (byte) (bitsHigh >>> (56 - 8 * i));
			block[120 + i] = (byte) (bits >>> (56 - 8 * i));
		}
		processBlock();
		byte[] out = new byte[hashBits / 8];
		for (int i = 0; i < out.length; i++) {
			// Byte i comes from state word i/8, most significant byte first, so out[9] is the
			// second-highest byte of state[1]. A hashBits below 512 keeps only the leading bytes.
			out[i] = (byte) (state[i >> 3] >>> (56 - 8 * (i & 7)));
		}
		buffer = out;
		init();
		return out;
	}

	/** Copies the running state into another instance of the same kind. */
	protected final void copyTo(Sha512Base other) {
		other.hashBits = hashBits;
		other.bitLength = bitLength;
		// The arrays are cloned, so the copy and this instance share neither state nor buffered
		// input.
		other.state = (long[]) state.clone();
		other.block = (byte[]) block.clone();
		other.blockLength = blockLength;
		other.byteCount = byteCount;
	}

	private void processBlock() {
		for (int t = 0; t < 16; t++) {
			long v = 0;
			for (int j = 0; j < 8; j++) {
				v = (v << 8) | (block[t * 8 + j] & 0xFF);
			}
			w[t] = v;
		}
		// Expands the 16 input words to 80, each new word built from four earlier ones.
		for (int t = 16; t < 80; t++) {
			long s0 = Long.rotateRight(w[t - 15], 1) ^ Long.rotateRight(w[t - 15], 8) ^ (w[t - 15] >>> 7);
			long s1 = Long.rotateRight(w[t - 2], 19) ^ Long.rotateRight(w[t - 2], 61) ^ (w[t - 2] >>> 6);
			w[t] = w[t - 16] + s0 + w[t - 7] + s1;
		}
		long a = state[0], b = state[1], c = state[2], d = state[3];
		long e = state[4], f = state[5], g = state[6], h = state[7];
		for (int t = 0; t < 80; t++) {
			long t1 = h + (Long.rotateRight(e, 14) ^ Long.rotateRight(e, 18) ^ Long.rotateRight(e, 41))
					+ ((e & f) ^ (~e & g)) + K[t] + w[t];
			long t2 = (Long.rotateRight(a, 28) ^ Long.rotateRight(a, 34) ^ Long.rotateRight(a, 39))
					+ ((a & b) ^ (a & c) ^ (b & c));
			h = g;
			g = f;
			f = e;
			e = d + t1;
			d = c;
			c = b;
			b = a;
			a = t1 + t2;
		}
		state[0] += a;
		state[1] += b;
		state[2] += c;
		state[3] += d;
		state[4] += e;
		state[5] += f;
		state[6] += g;
		state[7] += h;
		// processBlock empties the buffer itself, and finish relies on this after its extra
		// padding block.
		blockLength = 0;
	}
}
