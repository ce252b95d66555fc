package crypto;

/**********************************************************************************************************************/
/*                                                  KECCAK SPONGE                                                     */
/**********************************************************************************************************************/


public class KeccakSponge extends HashBase implements Cloneable
{
	// -----------------------------------------------------------------------------------------------------------
	// VARIABLES
	// -----------------------------------------------------------------------------------------------------------

	public static final long[] roundConstants =
	{
		0x0000000000000001L, 0x0000000000008082L, 0x800000000000808AL, 0x8000000080008000L, 0x000000000000808BL, 0x0000000080000001L, 0x8000000080008081L, 0x8000000000008009L,
		0x000000000000008AL, 0x0000000000000088L, 0x0000000080008009L, 0x000000008000000AL, 0x000000008000808BL, 0x800000000000008BL, 0x8000000000008089L, 0x8000000000008003L,
		0x8000000000008002L, 0x8000000000000080L, 0x000000000000800AL, 0x800000008000000AL, 0x8000000080008081L, 0x8000000000008080L, 0x0000000080000001L, 0x8000000080008008L
	};


	/**
	 * Indexed [x][y] like state. The zero offset at [0][0] still works: Java masks a long shift
	 * count to 6 bits, so >>> 64 shifts by 0 and the OR returns the lane unchanged.
	 */
	public static final long[][] rotationOffsets =
	{
		{    0,  36,   3, 41, 18 },
		{    1,  44,  10, 45,  2 },
		{   62,   6,  43, 15, 61 },
		{   28,  55,  25, 21, 56 },
		{   27,  20,  39,  8, 14 }
	};


	/**
	 * Indexed [x][y]. Lane number y * 5 + x is the order in which absorb reads lanes and finish
	 * writes them.
	 */
	protected long[][] state = null;
	/**
	 * reset sizes this to 144 bytes, which holds a full block at either rate used here (72 or
	 * 136).
	 */
	protected byte[] buffer5 = null;
	protected int bufferLength = 0;
	protected int rate;
	protected int domainSuffix;


	// -----------------------------------------------------------------------------------------------------------
	// CONSTRUCTORS AND INITIALIZATION
	// -----------------------------------------------------------------------------------------------------------

	public KeccakSponge()
	{
		bitLength = 512;
		// 72 bytes is 576 rate bits, leaving 1600 - 576 = 1024 capacity bits, twice the 512-bit
		// output.
		rate = 72;
		// Selects the 0x01 padding byte in finish; a value of 2 selects 0x06 instead.
		domainSuffix = 1;

		try
		{
			reset();
		}
		catch(Exception x)
		{
			// This is unlikely to happen
		}
	}


	// -----------------------------------------------------------------------------------------------------------
	// IMPLEMENTATION
	// -----------------------------------------------------------------------------------------------------------

	private static int mod5(int i) // Modulus 5
	{	// We need a method to generate positive modulus results for negative integers
		// Java's % keeps the sign of the dividend, so -1 % 5 is -1; adding 5 maps it to 4.
		int m = i % 5;
		return (m < 0) ? m + 5 : m;
	}

	private void absorb(byte[] message, int bytesToProcess) // XORs each block into the state and applies the permutation
	{
		// Callers pass only whole blocks. update hands over the full buffer or a block cut to a
		// multiple of rate, and finish passes one padded block.
		if(bytesToProcess % rate != 0)
			throw new CryptoException("The message size must be an integral multiple of the block size.");

		int rateInLanes = rate / 8;

		for(int i = 0; i < bytesToProcess / rate; i++) // Processing blocks one by one...
		{		
			for(int y = 0; y < 5; y++) // Absorb full lanes, ie. 8 and not up to 7 bytes, to XOR them with 64 bits lanes
			{
				for(int x = 0; x < 5; x++)
				{
					// Only the first rate / 8 lanes take message bytes. The capacity lanes change
					// only through the permutation.
					if(y * 5 + x < rateInLanes)
					{
						// Example with rate 72: block 1, lane 3 starts at byte (1 * 9 + 3) * 8 =
						// 96.
						int messageOffset = (i * rateInLanes + x + y * 5) * 8;
						// Little-endian lane: byte 0 lands in the lowest 8 bits. The & 0xFF masks
						// stop sign extension from the signed bytes.
						state[x][y] ^= ((long)message[messageOffset + 7] & 0x000000FF) << 56 | ((long)message[messageOffset + 6] & 0x000000FF) << 48
									 | ((long)message[messageOffset + 5] & 0x000000FF) << 40 | ((long)message[messageOffset + 4] & 0x000000FF) << 32
									 | ((long)message[messageOffset + 3] & 0x000000FF) << 24 | ((long)message[messageOffset + 2] & 0x000000FF) << 16
									 | ((long)message[messageOffset + 1] & 0x000000FF) << 8  | ((long)message[messageOffset]     & 0x000000FF);
					}
				}
			}

			// -----------------------------------------------------------------------------------------------------------
			// KECCAK: f[bits](message, state)
			// -----------------------------------------------------------------------------------------------------------
			
			long[][] stateBuffer = state;

			for(int round = 0; round < 24; round++) // 24 rounds (12 + 2 * l, with l = log_2(64 bits-lanes) = 6)
			{						
				long currentRoundConstant = roundConstants[round];
				long[] arrayTheta = new long[5];
				long[] arrayD = new long[5];
				long[][] arrayB = new long[5][];
				for(int i2 = 0; i2 < 5; i2++) arrayB[i2] = new long[5];

				// θ (theta): This step shakes things horizontally and vertically so that the bits to be changed in the next step will be more diffused

				for(int i2 = 0; i2 < 5; i2++) arrayTheta[i2] = stateBuffer[i2][0] ^ stateBuffer[i2][1] ^ stateBuffer[i2][2] ^ stateBuffer[i2][3] ^ stateBuffer[i2][4];
				// D[x] = C[x-1] XOR (C[x+1] rotated left by 1); (i2 + 4) % 5 is x - 1 taken mod 5.
				for(int i2 = 0; i2 < 5; i2++) arrayD[i2] = arrayTheta[(i2 + 4) % 5] ^ (arrayTheta[(i2 + 1) % 5] << 1 | arrayTheta[(i2 + 1) % 5] >>> 63);
				for(int x = 0; x < 5; x++) for(int y = 0; y < 5; y++) stateBuffer[x][y] ^= arrayD[x];

				// ρ (rho):   Rotate the 64 bits lanes bitwise (each by a different offset that depends on the lane position)
				// π (pi):    Permutate the lanes, i.e, the position of the lanes are changed according to a given rule

				for(int x = 0; x < 5; x++)
					for(int y = 0; y < 5; y++)
						arrayB[y][mod5(x * 2 + y * 3)] = stateBuffer[x][y] << (int)rotationOffsets[x][y] | stateBuffer[x][y] >>> (64 - (int)rotationOffsets[x][y]); // Left rotation (with bits moving to the right if necessary)

				// χ (chi):   Some bits are toggled column wise; this is the only set of steps that is not described by a linear equation

				for(int x = 0; x < 5; x++)
					for(int y = 0; y < 5; y++)
						stateBuffer[x][y] = arrayB[x][y] ^ ((~arrayB[mod5(x + 1)][y]) & arrayB[mod5(x + 2)][y]);

				// ι (iota):  Some fixed bits are toggled; this is the only step that depends on the round number

				stateBuffer[0][0] ^= currentRoundConstant;
			}
		}
	}


	@Override public final void reset() // Init()
	{
		bufferLength = 0;
		state = new long[5][];
		for(int i = 0; i < state.length; i++) state[i] = new long[5];
		buffer5 = new byte[144];
	}


	/**
	 * Writes into other's existing arrays, so other must already have been reset; every
	 * constructor does that.
	 */
	protected final void copyTo(KeccakSponge other)
	{
		for(int i = 0; i < 5; i++)
			for(int j = 0; j < 5; j++)
				other.state[i][j] = state[i][j];

		System.arraycopy(buffer5, 0, other.buffer5, 0, buffer5.length);

		other.bufferLength = bufferLength;
		other.bitLength = bitLength;
		other.rate = rate;
		other.domainSuffix = domainSuffix;
	}
		

	/**
	 * Example with rate 72, 10 bytes buffered and length 200: 62 bytes complete the buffer block,
	 * one 72-byte block is absorbed directly, and the last 66 bytes stay buffered.
	 */
	@Override protected final void update(byte[] data, int offset, int length) // Absorb()
	{
		if(data == null) throw new NullParameterException("data");

		int messageOffset = 0;

		// Strict less-than: input that exactly fills the buffer takes the else branch, so
		// bufferLength always stays below rate.
		if(length < rate - bufferLength) // Not enough for a full block: just queue the bytes
		{
			System.arraycopy(data, offset, buffer5, bufferLength, length);
			bufferLength += length;
		}
		else
		{
			if(bufferLength > 0) // If there is still something in the buffer, we process it
			{
				messageOffset = rate - bufferLength;
				System.arraycopy(data, offset, buffer5, bufferLength, messageOffset);
				absorb(buffer5, rate);
			}

			if(length - messageOffset >= rate) // message is bigger than rate?
			{
				byte[] messageBlock = new byte[length - messageOffset - (length - messageOffset) % rate]; // only the largest multiple of rate...
				System.arraycopy(data, offset + messageOffset, messageBlock, 0, messageBlock.length);
				absorb(messageBlock, messageBlock.length);
			}

			bufferLength = (length - messageOffset) % rate; // ... and the remaining size is still smaller than rate.

			// Keep the last bytes in the buffer

			if(bufferLength > 0)
				System.arraycopy(data, offset + length - bufferLength, buffer5, 0, bufferLength);
		}
	}


	@Override protected final byte[] finish() // Squeeze() padding
	{
		byte[] buffer5Copy = buffer5;
		int bufferLengthCopy = bufferLength;
		// bufferLength is always below rate, so this works out to rate, and exactly one padded
		// block is absorbed.
		int completeSize = rate + bufferLengthCopy - bufferLengthCopy % rate;

		// pad10*1

		byte[] completeBuffer = new byte[completeSize]; // We create a buffer of the size of completeSize and copy the values of buffer into it

		System.arraycopy(buffer5Copy, 0, completeBuffer, 0, bufferLengthCopy);

		// True only when bufferLength is rate - 1. The single free byte must then carry both the
		// first and the last padding bit.
		if(bufferLengthCopy % rate > rate - 2)
		{
			completeBuffer[bufferLengthCopy] = (byte)(domainSuffix == 2 ? 0x86 : 0x81); // Case where padding starts and ends to the same index (the last one...)
		}
		else
		{
			if(domainSuffix == 2)
				completeBuffer[bufferLengthCopy] = (byte)0x06;
			else
				completeBuffer[bufferLengthCopy] = (byte)0x01; // Simple case

			// The last byte of the block gets the closing 1 bit of pad10*1.
			completeBuffer[completeSize - 1] = (byte)0x80;
		}

		absorb(completeBuffer, rate);

		// Squeezing the sponge (one block only)

		this.buffer = new byte[bitLength / 8];

		int counter = 0;

		for(int y = 0; y < 5; y++)
		{
			for(int x = 0; x < 5; x++)
			{
				// Output is read only from rate lanes. One block is enough because 64 or 32 output
				// bytes fit in 72 or 136.
				if(y * 5 + x < rate / 8)
				{		
					long s = this.state[x][y];

					for(int i = 0; i < 8 && counter < this.bitLength / 8; i++, counter++)
					{
						// Lowest byte first, matching absorb's lane order. The sign-extending
						// shift is harmless because the cast keeps only the low 8 bits.
						buffer[counter] = (byte)s;
						s >>= 8;
					}
				}
			}
		}

		return buffer;
	}


	/**
	 * Starts from default parameters; copyTo then overwrites rate, bitLength and domainSuffix with
	 * this instance's values.
	 */
	@Override public Object clone()
	{
		KeccakSponge other = new KeccakSponge();
		copyTo(other);
		return other;
	}

}
