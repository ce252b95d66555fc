package crypto;

/**********************************************************************************************************************/
/*                                                       SHA-256 V2                                                   */
/**********************************************************************************************************************/


public class Sha256Digest2 extends HashBase implements Cloneable
{
	// -----------------------------------------------------------------------------------------------------------
	// VARIABLES
	// -----------------------------------------------------------------------------------------------------------
	
	public static final int[] roundConstants = // The constants (K0,K1,...,K63) are 32-bit words that represent the first 32 bits of the fractional parts of
	{                                      // the cube roots of the first sixty-four prime numbers
		0x428A2F98, 0x71374491, 0xB5C0FBCF, 0xE9B5DBA5, 0x3956C25B, 0x59F111F1, 0x923F82A4, 0xAB1C5ED5,
		0xD807AA98, 0x12835B01, 0x243185BE, 0x550C7DC3, 0x72BE5D74, 0x80DEB1FE, 0x9BDC06A7, 0xC19BF174,
		0xE49B69C1, 0xEFBE4786, 0x0FC19DC6, 0x240CA1CC, 0x2DE92C6F, 0x4A7484AA, 0x5CB0A9DC, 0x76F988DA,
		0x983E5152, 0xA831C66D, 0xB00327C8, 0xBF597FC7, 0xC6E00BF3, 0xD5A79147, 0x06CA6351, 0x14292967,
		0x27B70A85, 0x2E1B2138, 0x4D2C6DFC, 0x53380D13, 0x650A7354, 0x766A0ABB, 0x81C2C92E, 0x92722C85,
		0xA2BFE8A1, 0xA81A664B, 0xC24B8B70, 0xC76C51A3, 0xD192E819, 0xD6990624, 0xF40E3585, 0x106AA070,
		0x19A4C116, 0x1E376C08, 0x2748774C, 0x34B0BCB5, 0x391C0CB3, 0x4ED8AA4A, 0x5B9CCA4F, 0x682E6FF3,
		0x748F82EE, 0x78A5636F, 0x84C87814, 0x8CC70208, 0x90BEFFFA, 0xA4506CEB, 0xBEF9A3F7, 0xC67178F2
	};

	protected int[] hashState = new int[8]; // index 0..7
	private int bufferLength = 0;
	private byte[] buffer6 = new byte[64];
	/**
	 * bitCountHigh:bitCountLow form a 64-bit message length in bits. bitCountLow wraps to 0 after
	 * every 2^29 bytes (2^32 / 8).
	 */
	private int bitCountHigh = 0;
	private int bitCountLow = 0;
	private boolean finalized = false;
	/**
	 * Set once the 64-bit count itself wraps. After that, update consumes no further bytes.
	 */
	private boolean overflowed = false;


	// -----------------------------------------------------------------------------------------------------------
	// CONSTRUCTION AND INITIALIZATION
	// -----------------------------------------------------------------------------------------------------------
	
	public Sha256Digest2()
	{
		bitLength = 256; // thus 256/8 = 32 bytes for the complete Hash
		try { reset(); } catch(Exception x) { /* Unlikely to happen */ }
	}

	
	// -----------------------------------------------------------------------------------------------------------
	//  IMPLEMENTATION
	// -----------------------------------------------------------------------------------------------------------

	private static int rotateRight(int x, int n) { return x >>> n | x << (32 - n); } // Unsigned shift keeps the rotation correct
	

	private void processBlock() // SHA-256 compression of one 64-byte block
	{ 
		// Initialization of the incremental hash value
		int a = hashState[0];
		int b = hashState[1];
		int c = hashState[2];
		int d = hashState[3];
		int e = hashState[4];
		int f = hashState[5];
		int g = hashState[6];
		int h = hashState[7];

		// Message Schedule
		int[] w = new int[64];
		int t1 = 0;
		int t2 = 0;


		for(int i = 0; i < 16; i++) // Separate the 512-bits buffer into sixteen 32-bit words
		{
			// Bytes are signed, so each shifted value is masked to drop sign-extension bits. Word
			// i holds bytes 4i..4i+3, big-endian.
			w[i]  = (buffer6[i * 4] << 24) & 0xFF000000;
			w[i] |= (buffer6[i * 4 + 1] << 16) & 0x00FF0000;
			w[i] |= (buffer6[i * 4 + 2] << 8) & 0x0000FF00;
			w[i] |= buffer6[i * 4 + 3] & 0x000000FF;
		}

		for(int i = 16; i < 64; i++) // w[16..63]
		{
			t1 = rotateRight(w[i - 15], 7) ^ rotateRight(w[i - 15], 18) ^ (w[i - 15] >>> 3);
			t2 = rotateRight(w[i - 2], 17) ^ rotateRight(w[i - 2], 19) ^ (w[i - 2] >>> 10);
			w[i] = t1 + w[i - 16] + w[i - 7] + t2;
		}

		for(int i = 0; i < 64; i++) // Compression function main loop
		{
			t2 = (rotateRight(a, 2) ^ rotateRight(a, 13) ^ rotateRight(a, 22)) + ((a & b) ^ (a & c) ^ (b & c));
			t1 = h + (rotateRight(e, 6) ^ rotateRight(e, 11) ^ rotateRight(e, 25)) + ((e & f) ^ (~e & g)) + roundConstants[i];
			t1 += w[i];
			h = g;
			g = f;
			f = e;
			e = d + t1;
			d = c;
			c = b;
			b = a;
			a = t1 + t2;
		}

		// Updating incremental hash value
		hashState[0] += a;
		hashState[1] += b;
		hashState[2] += c;
		hashState[3] += d;
		hashState[4] += e;
		hashState[5] += f;
		hashState[6] += g;
		hashState[7] += h;

		// update and finish rely on this reset so the next block fills from index 0.
		bufferLength = 0;
	}


	@Override public void reset()
	{
		bitCountLow = 0;
		bufferLength = 0;
		bitCountHigh = 0;

		// Initial SHA-2 256 hash values (first 32 bits of fractional parts of the square roots of the first 8 prime numbers).

		hashState[0] = 0x6A09E667;
		hashState[1] = 0xBB67AE85;
		hashState[2] = 0x3C6EF372;
		hashState[3] = 0xA54FF53A;
		hashState[4] = 0x510E527F;
		hashState[5] = 0x9B05688C;
		hashState[6] = 0x1F83D9AB;
		hashState[7] = 0x5BE0CD19;

		finalized = false;
		overflowed = false;
	}


	protected final void copyTo(Sha256Digest2 other)
	{
		for(int i = 0; i < hashState.length; i++)
			other.hashState[i] = hashState[i];

		other.bufferLength = bufferLength;

		for(int i = 0; i < buffer6.length; i++)
			other.buffer6[i] = buffer6[i];

		other.bitCountHigh = bitCountHigh;
		other.bitCountLow = bitCountLow;
		other.finalized = finalized;
		other.overflowed = overflowed;
	}


	@Override protected final void update(byte[] data, int offset, int length)
	{
		if(data == null) throw new NullParameterException("data");

		while(length > 0 && !overflowed)
		{
			buffer6[bufferLength++] = data[offset++];
			bitCountLow += 8;

			if(bitCountLow == 0) // Low bit counter wrapped: carry into the high counter
			{
				bitCountHigh++;

				if(bitCountHigh == 0)
					overflowed = true;
			}

			if(bufferLength == 64) // When buffer full: processing block + emptying buffer
				processBlock();

			length--;
		}
	}


	@Override protected final byte[] finish() // Pads the message and returns the hash bytes
	{
		// A second finish skips padding and re-reads hashState, so it returns the same digest
		// until reset.
		if(!finalized) // Padding not needed if the finalizing cycle has already been done before
		{
			// Process remaining bytes and pad buffer.

			if(bufferLength > 55)
			{
				// More than 55 bytes leaves no room for 0x80 plus the 8-byte length (56 + 8 = 64),
				// so padding spills into a second block. Example: with 60 bytes, 0x80 goes at 60,
				// zeros fill to 63, the block is processed, then 56 zeros follow.
				buffer6[bufferLength++] = (byte)0x80;

				while(bufferLength < 64)
					buffer6[bufferLength++] = 0x00;

				processBlock();

				// processBlock reset bufferLength to 0, so this zero-fills the new block up to the
				// length field.
				while(bufferLength < 56)
					buffer6[bufferLength++] = 0x00;
			}

			else
			{
				buffer6[bufferLength++] = (byte)0x80;

				while(bufferLength < 56)
					buffer6[bufferLength++] = 0x00;
			}

			// Message length in bits, big-endian

			buffer6[56] = (byte)(bitCountHigh >>> 24);
			buffer6[57] = (byte)(bitCountHigh >>> 16);
			buffer6[58] = (byte)(bitCountHigh >>> 8);
			buffer6[59] = (byte)bitCountHigh;
			buffer6[60] = (byte)(bitCountLow >>> 24);
			buffer6[61] = (byte)(bitCountLow >>> 16);
			buffer6[62] = (byte)(bitCountLow >>> 8);
			buffer6[63] = (byte)bitCountLow;

			processBlock();

			// Clear the buffer

			for(int i = 0; i < buffer6.length; i++)
				buffer6[i] = 0x00;

			bitCountLow = 0;
			bitCountHigh = 0;
			finalized = true;
		}

		this.buffer = new byte[bitLength / 8]; // Now processing the hash array + isolate all useful data values


		// (3 - i) & 3 picks the byte within word i / 4, highest first. For i = 5, (-2) & 3 = 2
		// gives a shift of 16, the second byte of hashState[1].
		for(int i = 0; i < this.buffer.length; i++) // Big-endian bytes of the hash words
			this.buffer[i] = (byte)(hashState[i >>> 2] >>> ((3 - i & 3) << 3));

		return buffer;
	}


	/**
	 * The copy carries finalized, so finish on a clone of a finished digest returns the same hash.
	 */
	@Override public Object clone()
	{
		Sha256Digest2 other = new Sha256Digest2();
		copyTo(other);
		return other;
	}

}
