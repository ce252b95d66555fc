/*
 * Computes a 20-byte RIPEMD-160 style digest. update gathers input in a 64-byte buffer and
 * compresses each full block into five 32-bit chaining words. finish pads the tail with a 0x80
 * marker and the 64-bit bit count, then writes the chaining words little-endian. processBlock runs
 * two separate 80-step lines over the same block, both starting from the current chaining words,
 * and folds their results back into state. The counters, buffer and state are instance fields kept
 * between calls, so the order is reset (the constructor does it), any number of update calls, then
 * finish; reset starts a new message.
 */
package crypto;

public final class RIPEMD160 extends HashBase implements Cloneable {

	/**
	 * Number of times the low byte count has wrapped past 2^32; finish uses it as the upper bits
	 * of the message length.
	 */
	private int highCount = 0;
	/**
	 * Low 32 bits of the total message length in bytes, held in a long so the wrap test in update
	 * can see the sum before it overflows.
	 */
	private long byteCount = 0;

	/**
	 * Bytes waiting in buffer7, always 0..63 between calls, because update compresses the buffer
	 * as soon as it holds 64 bytes.
	 */
	private int bufferLength = 0;
	private byte buffer7[] = new byte[64];

	/**
	 * Five chaining words, carried from block to block and turned into the digest by finish.
	 */
	private int[] state = new int[5];

	/**
	 * Sets the inherited bitLength, which finish uses to size the output (160 / 8 = 20 bytes), and
	 * loads the initial chaining words through reset.
	 */
	public RIPEMD160() {
		bitLength = 160;
		try {
			reset();
		} catch (Exception e) {
		}
	}

	/**
	 * Rotates x left by n bits; every caller passes n between 5 and 15.
	 */
	private static int rotateLeft(int x, int n) {
		return (x << n) | (x >>> (32 - n));
	}

	/**
	 * Bitwise multiplexer: each result bit comes from y where x has a 1 and from z where x has a
	 * 0.
	 */
	private static int choose(int x, int y, int z) {
		return (x & y) | (~x & z);
	}
	
	/**
	 * Bitwise multiplexer driven by z: each bit comes from x where z has a 1 and from y where z
	 * has a 0.
	 */
	private static int select(int x, int y, int z) {
		return (x & z) | (y & ~z);
	}

	/**
	 * Stores value least significant byte first, so 0x67452301 becomes the bytes 01 23 45 67 at
	 * offset..offset+3.
	 */
	private static void writeIntLe(int value, byte[] out, int offset) {
		out[offset + 3] = (byte) ((value >>> 24) & 0xff);
		out[offset + 2] = (byte) ((value >>> 16) & 0xff);
		out[offset + 1] = (byte) ((value >>> 8) & 0xff);
		out[offset + 0] = (byte) (value & 0xff);
	}

	/**
	 * Compresses one block of 16 little-endian words into state, so the caller must first have
	 * filled all 16 words.
	 */
	private void processBlock(int[] block) {
		int l0 = state[0];
		int l1 = state[1];
		int l2 = state[2];
		int l3 = state[3];
		int l4 = state[4];

		// The right line starts from the same chaining words as the left, and the two lines never
		// read each other's registers until the final combine.
		int r0 = state[0];
		int r1 = state[1];
		int r2 = state[2];
		int r3 = state[3];
		int r4 = state[4];

		// Each step returns {new register, third input rotated left by 10}; the caller writes
		// these back into the first and third register slots it passed.
		int[] x;
		// left line
		x = stepXor(l0, l1, l2, l3, l4, block[ 0], 11); l0 = x[0]; l2 = x[1];
		// The five registers rotate roles each step: the value just written becomes the next
		// step's second input, and the old fifth input becomes the new first.
		x = stepXor(l4, l0, l1, l2, l3, block[ 1], 14); l4 = x[0]; l1 = x[1];
		x = stepXor(l3, l4, l0, l1, l2, block[ 2], 15); l3 = x[0]; l0 = x[1];
		x = stepXor(l2, l3, l4, l0, l1, block[ 3], 12); l2 = x[0]; l4 = x[1];
		x = stepXor(l1, l2, l3, l4, l0, block[ 4],  5); l1 = x[0]; l3 = x[1];
		x = stepXor(l0, l1, l2, l3, l4, block[ 5],  8); l0 = x[0]; l2 = x[1];
		x = stepXor(l4, l0, l1, l2, l3, block[ 6],  7); l4 = x[0]; l1 = x[1];
		x = stepXor(l3, l4, l0, l1, l2, block[ 7],  9); l3 = x[0]; l0 = x[1];
		x = stepXor(l2, l3, l4, l0, l1, block[ 8], 11); l2 = x[0]; l4 = x[1];
		x = stepXor(l1, l2, l3, l4, l0, block[ 9], 13); l1 = x[0]; l3 = x[1];
		x = stepXor(l0, l1, l2, l3, l4, block[10], 14); l0 = x[0]; l2 = x[1];
		x = stepXor(l4, l0, l1, l2, l3, block[11], 15); l4 = x[0]; l1 = x[1];
		x = stepXor(l3, l4, l0, l1, l2, block[12],  6); l3 = x[0]; l0 = x[1];
		x = stepXor(l2, l3, l4, l0, l1, block[13],  7); l2 = x[0]; l4 = x[1];
		x = stepXor(l1, l2, l3, l4, l0, block[14],  9); l1 = x[0]; l3 = x[1];
		x = stepXor(l0, l1, l2, l3, l4, block[15],  8); l0 = x[0]; l2 = x[1];

		// Second left round: the choose function with a fixed reordering of the block words and
		// its own additive constant.
		x = stepChoose(l4, l0, l1, l2, l3, block[ 7],  7);	l4 = x[0]; l1 = x[1];
		x = stepChoose(l3, l4, l0, l1, l2, block[ 4],  6);	l3 = x[0]; l0 = x[1];
		x = stepChoose(l2, l3, l4, l0, l1, block[13],  8);	l2 = x[0]; l4 = x[1];
		x = stepChoose(l1, l2, l3, l4, l0, block[ 1], 13);	l1 = x[0]; l3 = x[1];
		x = stepChoose(l0, l1, l2, l3, l4, block[10], 11);	l0 = x[0]; l2 = x[1];
		x = stepChoose(l4, l0, l1, l2, l3, block[ 6],  9);	l4 = x[0]; l1 = x[1];
		x = stepChoose(l3, l4, l0, l1, l2, block[15],  7);	l3 = x[0]; l0 = x[1];
		x = stepChoose(l2, l3, l4, l0, l1, block[ 3], 15);	l2 = x[0]; l4 = x[1];
		x = stepChoose(l1, l2, l3, l4, l0, block[12],  7);	l1 = x[0]; l3 = x[1];
		x = stepChoose(l0, l1, l2, l3, l4, block[ 0], 12);	l0 = x[0]; l2 = x[1];
		x = stepChoose(l4, l0, l1, l2, l3, block[ 9], 15);	l4 = x[0]; l1 = x[1];
		x = stepChoose(l3, l4, l0, l1, l2, block[ 5],  9);	l3 = x[0]; l0 = x[1];
		x = stepChoose(l2, l3, l4, l0, l1, block[ 2], 11);	l2 = x[0]; l4 = x[1];
		x = stepChoose(l1, l2, l3, l4, l0, block[14],  7);	l1 = x[0]; l3 = x[1];
		x = stepChoose(l0, l1, l2, l3, l4, block[11], 13);	l0 = x[0]; l2 = x[1];
		x = stepChoose(l4, l0, l1, l2, l3, block[ 8], 12);	l4 = x[0]; l1 = x[1];

		// Third left round uses (x | ~y) ^ z over the second, third and fourth inputs.
		x = stepOrNot(l3, l4, l0, l1, l2, block[ 3], 11); l3 = x[0]; l0 = x[1];
		x = stepOrNot(l2, l3, l4, l0, l1, block[10], 13); l2 = x[0]; l4 = x[1];
		x = stepOrNot(l1, l2, l3, l4, l0, block[14],  6); l1 = x[0]; l3 = x[1];
		x = stepOrNot(l0, l1, l2, l3, l4, block[ 4],  7); l0 = x[0]; l2 = x[1];
		x = stepOrNot(l4, l0, l1, l2, l3, block[ 9], 14); l4 = x[0]; l1 = x[1];
		x = stepOrNot(l3, l4, l0, l1, l2, block[15],  9); l3 = x[0]; l0 = x[1];
		x = stepOrNot(l2, l3, l4, l0, l1, block[ 8], 13); l2 = x[0]; l4 = x[1];
		x = stepOrNot(l1, l2, l3, l4, l0, block[ 1], 15); l1 = x[0]; l3 = x[1];
		x = stepOrNot(l0, l1, l2, l3, l4, block[ 2], 14); l0 = x[0]; l2 = x[1];
		x = stepOrNot(l4, l0, l1, l2, l3, block[ 7],  8); l4 = x[0]; l1 = x[1];
		x = stepOrNot(l3, l4, l0, l1, l2, block[ 0], 13); l3 = x[0]; l0 = x[1];
		x = stepOrNot(l2, l3, l4, l0, l1, block[ 6],  6); l2 = x[0]; l4 = x[1];
		x = stepOrNot(l1, l2, l3, l4, l0, block[13],  5); l1 = x[0]; l3 = x[1];
		x = stepOrNot(l0, l1, l2, l3, l4, block[11], 12); l0 = x[0]; l2 = x[1];
		x = stepOrNot(l4, l0, l1, l2, l3, block[ 5],  7); l4 = x[0]; l1 = x[1];
		x = stepOrNot(l3, l4, l0, l1, l2, block[12],  5); l3 = x[0]; l0 = x[1];

		// Fourth left round uses select, which takes its mask from the fourth input rather than
		// the second.
		x = stepSelect(l2, l3, l4, l0, l1, block[ 1], 11); l2 = x[0]; l4 = x[1];
		x = stepSelect(l1, l2, l3, l4, l0, block[ 9], 12); l1 = x[0]; l3 = x[1];
		x = stepSelect(l0, l1, l2, l3, l4, block[11], 14); l0 = x[0]; l2 = x[1];
		x = stepSelect(l4, l0, l1, l2, l3, block[10], 15); l4 = x[0]; l1 = x[1];
		x = stepSelect(l3, l4, l0, l1, l2, block[ 0], 14); l3 = x[0]; l0 = x[1];
		x = stepSelect(l2, l3, l4, l0, l1, block[ 8], 15); l2 = x[0]; l4 = x[1];
		x = stepSelect(l1, l2, l3, l4, l0, block[12],  9); l1 = x[0]; l3 = x[1];
		x = stepSelect(l0, l1, l2, l3, l4, block[ 4],  8); l0 = x[0]; l2 = x[1];
		x = stepSelect(l4, l0, l1, l2, l3, block[13],  9); l4 = x[0]; l1 = x[1];
		x = stepSelect(l3, l4, l0, l1, l2, block[ 3], 14); l3 = x[0]; l0 = x[1];
		x = stepSelect(l2, l3, l4, l0, l1, block[ 7],  5); l2 = x[0]; l4 = x[1];
		x = stepSelect(l1, l2, l3, l4, l0, block[15],  6); l1 = x[0]; l3 = x[1];
		x = stepSelect(l0, l1, l2, l3, l4, block[14],  8); l0 = x[0]; l2 = x[1];
		x = stepSelect(l4, l0, l1, l2, l3, block[ 5],  6); l4 = x[0]; l1 = x[1];
		x = stepSelect(l3, l4, l0, l1, l2, block[ 6],  5); l3 = x[0]; l0 = x[1];
		x = stepSelect(l2, l3, l4, l0, l1, block[ 2], 12); l2 = x[0]; l4 = x[1];

		// Fifth left round uses x ^ (y | ~z), the same function that opens the right line.
		x = stepOrNotInverse(l1, l2, l3, l4, l0, block[ 4], 9); l1 = x[0]; l3 = x[1];
		x = stepOrNotInverse(l0, l1, l2, l3, l4, block[ 0],15); l0 = x[0]; l2 = x[1];
		x = stepOrNotInverse(l4, l0, l1, l2, l3, block[ 5], 5); l4 = x[0]; l1 = x[1];
		x = stepOrNotInverse(l3, l4, l0, l1, l2, block[ 9],11); l3 = x[0]; l0 = x[1];
		x = stepOrNotInverse(l2, l3, l4, l0, l1, block[ 7], 6); l2 = x[0]; l4 = x[1];
		x = stepOrNotInverse(l1, l2, l3, l4, l0, block[12], 8); l1 = x[0]; l3 = x[1];
		x = stepOrNotInverse(l0, l1, l2, l3, l4, block[ 2],13); l0 = x[0]; l2 = x[1];
		x = stepOrNotInverse(l4, l0, l1, l2, l3, block[10],12); l4 = x[0]; l1 = x[1];
		x = stepOrNotInverse(l3, l4, l0, l1, l2, block[14], 5); l3 = x[0]; l0 = x[1];
		x = stepOrNotInverse(l2, l3, l4, l0, l1, block[ 1],12); l2 = x[0]; l4 = x[1];
		x = stepOrNotInverse(l1, l2, l3, l4, l0, block[ 3],13); l1 = x[0]; l3 = x[1];
		x = stepOrNotInverse(l0, l1, l2, l3, l4, block[ 8],14); l0 = x[0]; l2 = x[1];
		x = stepOrNotInverse(l4, l0, l1, l2, l3, block[11],11); l4 = x[0]; l1 = x[1];
		x = stepOrNotInverse(l3, l4, l0, l1, l2, block[ 6], 8); l3 = x[0]; l0 = x[1];
		x = stepOrNotInverse(l2, l3, l4, l0, l1, block[15], 5); l2 = x[0]; l4 = x[1];
		x = stepOrNotInverse(l1, l2, l3, l4, l0, block[13], 6); l1 = x[0]; l3 = x[1];

		// right (parallel) line
		x = stepOrNotInverseFinal(r0, r1, r2, r3, r4, block[ 5],  8); r0 = x[0]; r2 = x[1];
		// The right line runs the five round functions in reverse order, with different word
		// orders, shifts and constants from the left line.
		x = stepOrNotInverseFinal(r4, r0, r1, r2, r3, block[14],  9); r4 = x[0]; r1 = x[1];
		x = stepOrNotInverseFinal(r3, r4, r0, r1, r2, block[ 7],  9); r3 = x[0]; r0 = x[1];
		x = stepOrNotInverseFinal(r2, r3, r4, r0, r1, block[ 0], 11); r2 = x[0]; r4 = x[1];
		x = stepOrNotInverseFinal(r1, r2, r3, r4, r0, block[ 9], 13); r1 = x[0]; r3 = x[1];
		x = stepOrNotInverseFinal(r0, r1, r2, r3, r4, block[ 2], 15); r0 = x[0]; r2 = x[1];
		x = stepOrNotInverseFinal(r4, r0, r1, r2, r3, block[11], 15); r4 = x[0]; r1 = x[1];
		x = stepOrNotInverseFinal(r3, r4, r0, r1, r2, block[ 4],  5); r3 = x[0]; r0 = x[1];
		x = stepOrNotInverseFinal(r2, r3, r4, r0, r1, block[13],  7); r2 = x[0]; r4 = x[1];
		x = stepOrNotInverseFinal(r1, r2, r3, r4, r0, block[ 6],  7); r1 = x[0]; r3 = x[1];
		x = stepOrNotInverseFinal(r0, r1, r2, r3, r4, block[15],  8); r0 = x[0]; r2 = x[1];
		x = stepOrNotInverseFinal(r4, r0, r1, r2, r3, block[ 8], 11); r4 = x[0]; r1 = x[1];
		x = stepOrNotInverseFinal(r3, r4, r0, r1, r2, block[ 1], 14); r3 = x[0]; r0 = x[1];
		x = stepOrNotInverseFinal(r2, r3, r4, r0, r1, block[10], 14); r2 = x[0]; r4 = x[1];
		x = stepOrNotInverseFinal(r1, r2, r3, r4, r0, block[ 3], 12); r1 = x[0]; r3 = x[1];
		x = stepOrNotInverseFinal(r0, r1, r2, r3, r4, block[12],  6); r0 = x[0]; r2 = x[1];

		// Second right round: select with the right line's constants.
		x = stepSelectFinal(r4, r0, r1, r2, r3, block[ 6],  9); r4 = x[0]; r1 = x[1];
		x = stepSelectFinal(r3, r4, r0, r1, r2, block[11], 13); r3 = x[0]; r0 = x[1];
		x = stepSelectFinal(r2, r3, r4, r0, r1, block[ 3], 15); r2 = x[0]; r4 = x[1];
		x = stepSelectFinal(r1, r2, r3, r4, r0, block[ 7],  7); r1 = x[0]; r3 = x[1];
		x = stepSelectFinal(r0, r1, r2, r3, r4, block[ 0], 12); r0 = x[0]; r2 = x[1];
		x = stepSelectFinal(r4, r0, r1, r2, r3, block[13],  8); r4 = x[0]; r1 = x[1];
		x = stepSelectFinal(r3, r4, r0, r1, r2, block[ 5],  9); r3 = x[0]; r0 = x[1];
		x = stepSelectFinal(r2, r3, r4, r0, r1, block[10], 11); r2 = x[0]; r4 = x[1];
		x = stepSelectFinal(r1, r2, r3, r4, r0, block[14],  7); r1 = x[0]; r3 = x[1];
		x = stepSelectFinal(r0, r1, r2, r3, r4, block[15],  7); r0 = x[0]; r2 = x[1];
		x = stepSelectFinal(r4, r0, r1, r2, r3, block[ 8], 12); r4 = x[0]; r1 = x[1];
		x = stepSelectFinal(r3, r4, r0, r1, r2, block[12],  7); r3 = x[0]; r0 = x[1];
		x = stepSelectFinal(r2, r3, r4, r0, r1, block[ 4],  6); r2 = x[0]; r4 = x[1];
		x = stepSelectFinal(r1, r2, r3, r4, r0, block[ 9], 15); r1 = x[0]; r3 = x[1];
		x = stepSelectFinal(r0, r1, r2, r3, r4, block[ 1], 13); r0 = x[0]; r2 = x[1];
		x = stepSelectFinal(r4, r0, r1, r2, r3, block[ 2], 11); r4 = x[0]; r1 = x[1];

		// Third right round: the same (x | ~y) ^ z function as the left's third round, with a
		// different constant.
		x = stepOrNotFinal(r3, r4, r0, r1, r2, block[15],  9); r3 = x[0]; r0 = x[1];
		x = stepOrNotFinal(r2, r3, r4, r0, r1, block[ 5],  7); r2 = x[0]; r4 = x[1];
		x = stepOrNotFinal(r1, r2, r3, r4, r0, block[ 1], 15); r1 = x[0]; r3 = x[1];
		x = stepOrNotFinal(r0, r1, r2, r3, r4, block[ 3], 11); r0 = x[0]; r2 = x[1];
		x = stepOrNotFinal(r4, r0, r1, r2, r3, block[ 7],  8); r4 = x[0]; r1 = x[1];
		x = stepOrNotFinal(r3, r4, r0, r1, r2, block[14],  6); r3 = x[0]; r0 = x[1];
		x = stepOrNotFinal(r2, r3, r4, r0, r1, block[ 6],  6); r2 = x[0]; r4 = x[1];
		x = stepOrNotFinal(r1, r2, r3, r4, r0, block[ 9], 14); r1 = x[0]; r3 = x[1];
		x = stepOrNotFinal(r0, r1, r2, r3, r4, block[11], 12); r0 = x[0]; r2 = x[1];
		x = stepOrNotFinal(r4, r0, r1, r2, r3, block[ 8], 13); r4 = x[0]; r1 = x[1];
		x = stepOrNotFinal(r3, r4, r0, r1, r2, block[12],  5); r3 = x[0]; r0 = x[1];
		x = stepOrNotFinal(r2, r3, r4, r0, r1, block[ 2], 14); r2 = x[0]; r4 = x[1];
		x = stepOrNotFinal(r1, r2, r3, r4, r0, block[10], 13); r1 = x[0]; r3 = x[1];
		x = stepOrNotFinal(r0, r1, r2, r3, r4, block[ 0], 13); r0 = x[0]; r2 = x[1];
		x = stepOrNotFinal(r4, r0, r1, r2, r3, block[ 4],  7); r4 = x[0]; r1 = x[1];
		x = stepOrNotFinal(r3, r4, r0, r1, r2, block[13],  5); r3 = x[0]; r0 = x[1];

		// Fourth right round: choose.
		x = stepChooseFinal(r2, r3, r4, r0, r1, block[ 8], 15); r2 = x[0]; r4 = x[1];
		x = stepChooseFinal(r1, r2, r3, r4, r0, block[ 6],  5); r1 = x[0]; r3 = x[1];
		x = stepChooseFinal(r0, r1, r2, r3, r4, block[ 4],  8); r0 = x[0]; r2 = x[1];
		x = stepChooseFinal(r4, r0, r1, r2, r3, block[ 1], 11); r4 = x[0]; r1 = x[1];
		x = stepChooseFinal(r3, r4, r0, r1, r2, block[ 3], 14); r3 = x[0]; r0 = x[1];
		x = stepChooseFinal(r2, r3, r4, r0, r1, block[11], 14); r2 = x[0]; r4 = x[1];
		x = stepChooseFinal(r1, r2, r3, r4, r0, block[15],  6); r1 = x[0]; r3 = x[1];
		x = stepChooseFinal(r0, r1, r2, r3, r4, block[ 0], 14); r0 = x[0]; r2 = x[1];
		x = stepChooseFinal(r4, r0, r1, r2, r3, block[ 5],  6); r4 = x[0]; r1 = x[1];
		x = stepChooseFinal(r3, r4, r0, r1, r2, block[12],  9); r3 = x[0]; r0 = x[1];
		x = stepChooseFinal(r2, r3, r4, r0, r1, block[ 2], 12); r2 = x[0]; r4 = x[1];
		x = stepChooseFinal(r1, r2, r3, r4, r0, block[13],  9); r1 = x[0]; r3 = x[1];
		x = stepChooseFinal(r0, r1, r2, r3, r4, block[ 9], 12); r0 = x[0]; r2 = x[1];
		x = stepChooseFinal(r4, r0, r1, r2, r3, block[ 7],  5); r4 = x[0]; r1 = x[1];
		x = stepChooseFinal(r3, r4, r0, r1, r2, block[10], 15); r3 = x[0]; r0 = x[1];
		x = stepChooseFinal(r2, r3, r4, r0, r1, block[14],  8); r2 = x[0]; r4 = x[1];

		// Last right round: plain XOR with no constant added, matching the left line's first
		// round.
		x = stepXorFinal(r1, r2, r3, r4, r0, block[12],  8); r1 = x[0]; r3 = x[1];
		x = stepXorFinal(r0, r1, r2, r3, r4, block[15],  5); r0 = x[0]; r2 = x[1];
		x = stepXorFinal(r4, r0, r1, r2, r3, block[10], 12); r4 = x[0]; r1 = x[1];
		x = stepXorFinal(r3, r4, r0, r1, r2, block[ 4],  9); r3 = x[0]; r0 = x[1];
		x = stepXorFinal(r2, r3, r4, r0, r1, block[ 1], 12); r2 = x[0]; r4 = x[1];
		x = stepXorFinal(r1, r2, r3, r4, r0, block[ 5],  5); r1 = x[0]; r3 = x[1];
		x = stepXorFinal(r0, r1, r2, r3, r4, block[ 8], 14); r0 = x[0]; r2 = x[1];
		x = stepXorFinal(r4, r0, r1, r2, r3, block[ 7],  6); r4 = x[0]; r1 = x[1];
		x = stepXorFinal(r3, r4, r0, r1, r2, block[ 6],  8); r3 = x[0]; r0 = x[1];
		x = stepXorFinal(r2, r3, r4, r0, r1, block[ 2], 13); r2 = x[0]; r4 = x[1];
		x = stepXorFinal(r1, r2, r3, r4, r0, block[13],  6); r1 = x[0]; r3 = x[1];
		x = stepXorFinal(r0, r1, r2, r3, r4, block[14],  5); r0 = x[0]; r2 = x[1];
		x = stepXorFinal(r4, r0, r1, r2, r3, block[ 0], 15); r4 = x[0]; r1 = x[1];
		x = stepXorFinal(r3, r4, r0, r1, r2, block[ 3], 13); r3 = x[0]; r0 = x[1];
		x = stepXorFinal(r2, r3, r4, r0, r1, block[ 9], 11); r2 = x[0]; r4 = x[1];
		x = stepXorFinal(r1, r2, r3, r4, r0, block[11], 11); r1 = x[0]; r3 = x[1];

		// combine both lines into the chaining state
		int t = state[1] + l2 + r3;
		// Each new word mixes one old chaining word with one left and one right register at
		// shifted positions; state[0] is still needed for state[4], so its new value waits in t
		// and is written last.
		state[1] = state[2] + l3 + r4;
		state[2] = state[3] + l4 + r0;
		state[3] = state[4] + l0 + r1;
		state[4] = state[0] + l1 + r2;
		state[0] = t;
	}

	/**
	 * One step: rotate (f(b,c,d) + message word + a) by i, then add e. This first-round form adds
	 * no constant.
	 */
	private static int[] stepXor(int l0, int l1, int l2, int l3, int l4, int block15, int i) {
		int temp = rotateLeft((l1 ^ l2 ^ l3) + block15 + l0, i) + l4;
		return new int[] { temp, rotateLeft(l2, 10) };
	}
	
	/**
	 * Same step shape with choose as f and a fixed additive constant for the second left round.
	 */
	private static int[] stepChoose(int l0, int l1, int l2, int l3, int l4, int block15, int i) {
		int temp = rotateLeft(choose(l1, l2, l3) + block15 + 1518500249 + l0, i) + l4;
		return new int[] { temp, rotateLeft(l2, 10) };
	}

	/**
	 * Step with f = (b | ~c) ^ d and the third-round left constant.
	 */
	private static int[] stepOrNot(int l0, int l1, int l2, int l3, int l4, int block15, int i) {
		int temp = rotateLeft(((~l2 | l1) ^ l3) + block15 + 1859775393 + l0, i) + l4;
		return new int[] { temp, rotateLeft(l2, 10) };
	}
	
	/**
	 * Step with select as f and the fourth-round left constant.
	 */
	private static int[] stepSelect(int l0, int l1, int l2, int l3, int l4, int block15, int i) {
		int temp = rotateLeft(select(l1, l2, l3) + block15 + -1894007588 + l0, i) + l4;
		return new int[] { temp, rotateLeft(l2, 10) };
	}

	/**
	 * Step with f = b ^ (c | ~d) and the fifth-round left constant.
	 */
	private static int[] stepOrNotInverse(int l0, int l1, int l2, int l3, int l4, int block15, int i) {
		int temp = rotateLeft(((~l3 | l2) ^ l1) + block15 + -1454113458 + l0, i) + l4;
		return new int[] { temp, rotateLeft(l2, 10) };
	}
	
	/**
	 * Same formula as stepXor; kept separate for the right line's last round.
	 */
	private static int[] stepXorFinal(int l0, int l1, int l2, int l3, int l4, int block15, int i) {
		int temp = rotateLeft((l1 ^ l2 ^ l3) + block15 + l0, i) + l4;
		return new int[] { temp, rotateLeft(l2, 10) };
	}

	/**
	 * Right-line choose step; only the additive constant differs from stepChoose.
	 */
	private static int[] stepChooseFinal(int l0, int l1, int l2, int l3, int l4, int block15, int i) {
		int temp = rotateLeft(choose(l1, l2, l3) + block15 + 2053994217 + l0, i) + l4;
		return new int[] { temp, rotateLeft(l2, 10) };
	}

	/**
	 * Right-line (b | ~c) ^ d step with its own constant.
	 */
	private static int[] stepOrNotFinal(int l0, int l1, int l2, int l3, int l4, int block15, int i) {
		int temp = rotateLeft(((~l2 | l1) ^ l3) + block15 + 1836072691 + l0, i) + l4;
		return new int[] { temp, rotateLeft(l2, 10) };
	}
	
	/**
	 * Right-line select step with its own constant.
	 */
	private static int[] stepSelectFinal(int l0, int l1, int l2, int l3, int l4, int block15, int i) {
		int temp = rotateLeft(select(l1, l2, l3) + block15 + 1548603684 + l0, i) + l4;
		return new int[] { temp, rotateLeft(l2, 10) };
	}
	
	/**
	 * Right-line b ^ (c | ~d) step, used for the first right round.
	 */
	private static int[] stepOrNotInverseFinal(int l0, int l1, int l2, int l3, int l4, int block15, int i) {
		int temp = rotateLeft(((~l3 | l2) ^ l1) + block15 + 1352829926 + l0, i) + l4;
		return new int[] { temp, rotateLeft(l2, 10) };
	}
	
	/**
	 * Clears the counters and pending bytes and reloads the fixed initial chaining words. Stale
	 * bytes in buffer7 stay but are ignored, because bufferLength is zero.
	 */
	@Override
	public final void reset() {
		bufferLength = 0;
		highCount = 0;
		byteCount = 0;
		state[0] = 0x67452301;
		state[1] = 0xefcdab89;
		state[2] = 0x98badcfe;
		state[3] = 0x10325476;
		state[4] = 0xc3d2e1f0;
	}

	@Override
	protected final void update(byte[] data, int offset, int length) {
		if (data == null)
			throw new NullParameterException("data");

		// length is an int, so a single call can cross the 2^32 boundary at most once; for example
		// 0xFFFFFFF0 plus 0x20 leaves byteCount 0x10 and adds one to highCount.
		if (byteCount + length > 0xFFFFFFFFL) {
			highCount++;
			byteCount = byteCount + length - 0xFFFFFFFFL - 1;
		} else
			byteCount += length;

		// While the input can fill the rest of the buffer, top it up and compress it. For example,
		// bufferLength 10 and length 100 copy 54 bytes and compress, leaving 46 bytes that are
		// buffered below.
		while (length >= (buffer7.length - bufferLength)) {
			System.arraycopy(data, offset, buffer7, bufferLength, (buffer7.length - bufferLength));
			int[] block = new int[16];
			int i,p=0;
			// little-endian words
			for (i = 0; i<buffer7.length/4; i++) 
				block[i] = buffer7[p++] & 0xFF | (buffer7[p++] << 8) & 0xFF00 | (buffer7[p++] << 16) & 0xFF0000 | (buffer7[p++] << 24) & 0xFF000000;
			processBlock(block);
			// These still use the old bufferLength, so they advance by exactly the number of bytes
			// just copied; bufferLength is cleared only afterwards.
			length -= (buffer7.length - bufferLength);
			offset += (buffer7.length - bufferLength);
			/* buffer is done */
			bufferLength = 0;

		}

		/* copy remaining data into buffer */
		if (length > 0) {
			// Anything left is shorter than the free space, so the buffer never reaches 64 bytes
			// here.
			System.arraycopy(data, offset, buffer7, bufferLength, length);
			bufferLength += length;
		}
	}

	@Override
	protected final byte[] finish() {
	    //padding
	    int[] almostblock = new int[16];
	    // byteCount & 63 equals bufferLength, because each compressed block took exactly 64 bytes
	    // and 2^32 is a multiple of 64. Byte i goes into word i / 4 at bit position 8 * (i % 4).
	    for(int i = 0; i < ((int)byteCount & 63); i++)
	        {
	        	almostblock[i >> 2] |= (buffer7[i] & 0xFF) << ((i & 3) * 8);
	        }

	    // Puts the 0x80 marker byte right after the data; with 5 buffered bytes it goes to word 1
	    // shifted by 8 + 7 = 15 bits, which is byte 5.
	    almostblock[((int)byteCount >>> 2) & 15] |= 1 << ((int)byteCount & 3) * 8 + 7;

	    //I need to create a full 64byte block if theres not enough space for the ending 64bit int
	    if(((int)byteCount & 63) > 55) {
	    	processBlock(almostblock);
	        almostblock = new int[16];
	    }
	    
	    // The bit count is the byte count times 8, split into two words: the low word takes
	    // byteCount << 3, and the high word takes the 3 bits shifted out plus highCount times 8.
	    // For example, byteCount 0x20000000 gives a low word of 0 and a high word of 1.
	    almostblock[14] = ((int)byteCount) << 3;
	    almostblock[15] = ((int)byteCount) >>> 29 | highCount << 3;
	    
	    processBlock(almostblock);
	    
	    // Fills the inherited buffer field with the five chaining words in order, 4 little-endian
	    // bytes each.
	    buffer = new byte[(bitLength / 8)];
	    writeIntLe(state[0], buffer, 0);
	    writeIntLe(state[1], buffer, 4);
	    writeIntLe(state[2], buffer, 8);
	    writeIntLe(state[3], buffer, 12);
	    writeIntLe(state[4], buffer, 16);
	    
	    return buffer;
	}

	@Override
	public final Object clone() {
		RIPEMD160 mc = new RIPEMD160();
		mc.highCount = highCount;
		mc.byteCount = byteCount;
		mc.bufferLength = bufferLength;
		for (int i = 0; i < buffer7.length; i++) mc.buffer7[i] = buffer7[i];
		for (int i = 0; i < state.length; i++) mc.state[i] = state[i];
		return mc;
	}
}
