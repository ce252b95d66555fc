/*
 * Compresses input in the deflate style with LZ77 matching. processBlock copies pending input from
 * outBuffer into a sliding buffer of 65535 bytes and runs compressWindow. compressWindow finds
 * matches through hash chains over three-byte prefixes and feeds literals and matches to the
 * DeflateEncoder. Whenever the encoder fills, or input ends, a block is written to the BitWriter
 * engine and drained through process. setLevel chooses how many chain candidates each search may
 * try.
 */
package crypto;

final class LzDeflater extends StreamTransform
{
	/**
	 * Set to 16384 in the static block, one slot for each key the 0x3fff mask in hash can produce.
	 */
	public static int hashSize;
	int matchLen;
	int maxMatchLen;
	int matchPos;
	/**
	 * Indexed by level minus one in setLevel.
	 */
	private int[] chainLimits;
	int maxChain;
	DeflateEncoder blockEncoder;
	/**
	 * hashHead holds the newest position for each hash key and hashPrev links each position to the
	 * previous one with the same key. -1, read as 0xffff after masking, ends a chain; positions
	 * fit in a short because the buffer holds 65535 bytes.
	 */
	short[] hashHead;
	short[] hashPrev;
	
	/**
	 * Mixes three bytes into a 14-bit key, for example hash(1, 2, 3) = 64 ^ 16 ^ 3 = 83. Negative
	 * bytes sign-extend, but the mask still keeps the key within 0..16383.
	 */
	private static int hash(int first, int second, int third)
	{
		return (first << 6 ^ second << 3 ^ third) & 0x3fff;
	}
	
	/**
	 * Searches from bufIndex + offset, where offset 1 is the lazy look-ahead. matchLen is not
	 * reset here, so a candidate replaces matchLen and matchPos only when it is strictly longer
	 * than the best already found.
	 */
	private void findLongestMatch(int hashKey, int offset)
	{
		int chain = maxChain;
		int scan = bufIndex + offset;
		
		// Walks the hash chain inside the 32K window; the chain budget drops by two per candidate.
		for (int candidate = this.hashHead[hashKey] & '\uffff'; candidate != '\uffff' && candidate >= scan - 32768; candidate = this.hashPrev[candidate] & '\uffff')
		{
			int remaining = chain - 1;
			
			if (chain <= 0)
			{
				break;
			}
			
			// Comparing the byte at the current best length first skips candidates that cannot
			// beat it before the full comparison runs.
			if (this.buffer[this.matchLen + candidate] == this.buffer[this.matchLen + scan])
			{
				int length = 0;
				
				while (length < maxMatchLen)
				{
					if (buffer[candidate + length] != buffer[scan + length])
					{
						break;
					}
					
					length++;
				}
				
				if (length > this.matchLen)
				{
					this.matchLen = length;
					this.matchPos = candidate;
					
					if (length == this.maxMatchLen)
					{
						return;
					}
				}
			}
			
			chain = remaining - 1;
			
			// The budget runs 6, 4, 2, 0 for maxChain 6, so three candidates are tried and then
			// the link at the last one is cut to -1, which shortens that chain for later searches.
			// An odd budget such as 45 goes to -1 instead and stops at the check above with no
			// cut.
			if (chain == 0)
			{
				hashPrev[candidate] = -1;
				break;
			}
		}
	}
	
	private void insertString(int first, int second, int third, int position)
	{
		int hashkey = LzDeflater.hash(first, second, third);
		short previous = hashHead[hashkey];
		hashHead[hashkey] = (short)position;
		hashPrev[position] = previous;
	}
	
	/**
	 * Returns true when the encoder block fills or, with moreInput false, when the rest of the
	 * buffer has been emitted. It returns false when it needs more input. The limit keeps 259
	 * bytes of lookahead, so a 258-byte match and the read at bufIndex + 3 stay inside the data;
	 * with bufLength 65535 the limit is 65276.
	 */
	private boolean compressWindow(boolean moreInput)
	{
		int limit = bufLength - 257 - 2;
		maxMatchLen = 258;
		
		while (this.bufIndex < limit)
		{
			int hashKey = LzDeflater.hash(this.buffer[this.bufIndex], this.buffer[this.bufIndex + 1], this.buffer[this.bufIndex + 2]);
			this.matchLen = 0;
			
			if (this.hashHead[hashKey] != -1)
			{
				this.findLongestMatch(hashKey, 0);
			}
			
			boolean full;
			
			if (matchLen > 2)
			{
				int firstLen = matchLen;
				int nextKey = LzDeflater.hash(this.buffer[this.bufIndex + 1], this.buffer[this.bufIndex + 2], this.buffer[this.bufIndex + 3]);
				
				// Lazy matching: a longer match one byte later turns the current byte into a literal.
				if (hashHead[nextKey] != -1)
				{
					this.findLongestMatch(nextKey, 1);
					
					if (firstLen < this.matchLen)
					{
						// The current byte goes out as a literal and bufIndex moves up by one, so
						// the code below emits the longer match found at the next position.
						this.insertString(this.buffer[this.bufIndex], this.buffer[this.bufIndex + 1], this.buffer[this.bufIndex + 2], this.bufIndex);
						
						if (blockEncoder.addLiteral(this.buffer[this.bufIndex++] & 255))
						{
							return true;
						}
					}
				}
				
				this.insertString(this.buffer[this.bufIndex], this.buffer[this.bufIndex + 1], this.buffer[this.bufIndex + 2], this.bufIndex);
				full = blockEncoder.addMatch(this.matchLen, this.bufIndex - this.matchPos);
				int end = this.bufIndex + this.matchLen;
				this.bufIndex++;
				
				// When the block is full, bufIndex jumps past the match without hashing the
				// skipped positions.
				if (full)
				{
					this.bufIndex = end;
					return true;
				}
				
				// Each position inside the match is hashed so that later matches can refer back
				// into it.
				while (this.bufIndex < end)
				{
					int key = LzDeflater.hash(this.buffer[this.bufIndex], this.buffer[this.bufIndex + 1], this.buffer[this.bufIndex + 2]);
					int previous = this.hashHead[key];
					this.hashHead[key] = (short)this.bufIndex;
					this.hashPrev[this.bufIndex] = (short)previous;
					this.bufIndex++;
				}
			}
			else
			{
				hashKey = LzDeflater.hash(this.buffer[this.bufIndex], this.buffer[this.bufIndex + 1], this.buffer[this.bufIndex + 2]);
				int previous = this.hashHead[hashKey];
				this.hashHead[hashKey] = (short)this.bufIndex;
				this.hashPrev[this.bufIndex] = (short)previous;
				full = blockEncoder.addLiteral(this.buffer[this.bufIndex++] & 255);
			}
			
			if (full)
			{
				return true;
			}
		}
		
		// The final pass runs only when no more input is coming, and it works right up to the end
		// of the data.
		if (!moreInput)
		{
			while (bufIndex < bufLength - 2)
			{
				int hashKey = LzDeflater.hash(this.buffer[this.bufIndex], this.buffer[this.bufIndex + 1], this.buffer[this.bufIndex + 2]);
				this.matchLen = 0;
				
				if (this.hashHead[hashKey] != -1)
				{
					// A match may not run past the data, for example 10 bytes left gives a maximum
					// of 10.
					maxMatchLen = bufLength - bufIndex < 258 ? bufLength - bufIndex : 258;
					findLongestMatch(hashKey, 0);
				}
				
				insertString(buffer[bufIndex], buffer[bufIndex + 1], buffer[bufIndex + 2], bufIndex);
				
				boolean full;
				
				if (matchLen >= 3)
				{
					full = this.blockEncoder.addMatch(this.matchLen, this.bufIndex - this.matchPos);
					int end = this.bufIndex + this.matchLen;
					this.bufIndex++;
					
					while (this.bufIndex < end)
					{
						// The last two positions are not hashed, because they lack three bytes.
						if (this.bufIndex < this.bufLength - 2)
						{
							this.insertString(this.buffer[this.bufIndex], this.buffer[this.bufIndex + 1], this.buffer[this.bufIndex + 2], this.bufIndex);
						}
						
						this.bufIndex++;
					}
				}
				else
				{
					full = this.blockEncoder.addLiteral(this.buffer[this.bufIndex++] & 255);
				}
				
				if (full)
				{
					return true;
				}
			}
			
			// Up to two trailing bytes go out as literals. The method returns true even if the
			// encoder fills here.
			while (bufIndex < bufLength && !blockEncoder.addLiteral(buffer[bufIndex++] & 255))
			{
			}
			
			return true;
		}
		
		return false;
	}
	
	@Override
	public final void reset()
	{
		super.reset();
		blockEncoder.reset();
		int index;
		
		for (index = 0; index < LzDeflater.hashSize; ++index)
		{
			this.hashHead[index] = -1;
		}
		
		for (index = 0; index < 65535; ++index)
		{
			this.hashPrev[index] = -1;
		}
	}
	
	/**
	 * The level is clamped to 1..6: 0 becomes 1, giving chain 6; 9 becomes 6, giving 1000; 4 gives
	 * 80, the constructor's default.
	 */
	public final void setLevel(int level)
	{
		if (level <= 0)
		{
			level = 1;
		}
		
		int index = 6;
		
		if (level <= 6)
		{
			index = level;
		}
		
		maxChain = chainLimits[index - 1];
	}
	
	@Override
	public final int processBlock(byte[] output, int offset)
	{
		int result = 0;
		
		// Bits still held by the engine are drained first, and no new input is taken until it is
		// empty.
		if (!engine.isEmpty())
		{
			result = process(output, offset);
		}
		else
		{
			if (outIndex < outLength)
			{
				// Slides the window down so that the last 32K stay and the hash chains are rebased.
				if (bufLength + outLength - outIndex >= 65535 && bufIndex > 32768)
				{
					// For example, bufIndex 40000 gives shift 7232, so bufIndex becomes 32768 and
					// 32768 bytes of history are kept.
					int shift = bufIndex - 32768;
					System.arraycopy(buffer, shift, buffer, 0, bufLength - shift);
					
					for (int index = 0; index < LzDeflater.hashSize; ++index)
					{
						int entry = this.hashHead[index] & '\uffff';
						
						if (entry != '\uffff')
						{
							// Chain heads that point into the discarded region are dropped, and
							// the rest are moved down by shift.
							if (entry < shift)
							{
								hashHead[index] = -1;
							}
							else
							{
								hashHead[index] -= (short)shift;
							}
						}
					}
					
					int index = shift;
					
					// Only positions already hashed, shift up to bufIndex - 1, are rebased.
					// Entries above them are rewritten by insertString before they are read.
					while (index < bufIndex)
					{
						int entry = this.hashPrev[index] & '\uffff';
						
						if (entry != '\uffff' && entry >= shift)
						{
							hashPrev[index - shift] = (short)(entry - shift);
						}
						else
						{
							hashPrev[index - shift] = -1;
						}
						
						index++;
					}
					
					bufIndex -= shift;
					bufLength -= shift;
				}
				
				// Copies as much pending input as fits in the buffer.
				int count = Math.min(65535 - bufLength, outLength - outIndex);
				System.arraycopy(outBuffer, outIndex, buffer, bufLength, count);
				bufLength += count;
				outIndex += count;
			}
			
			// Compression runs only with at least 257 bytes of lookahead. A full block is written
			// as a non-final block.
			if (bufIndex + 257 <= bufLength && compressWindow(true))
			{
				blockEncoder.writeBlock(engine, false);
				blockEncoder.reset();
				result = process(output, offset);
			}
			else if (pending != 1 && pending != 3)
			{
				if (pending == 2)
				{
					result = process(output, offset);
				}
			}
			else
			{
				compressWindow(false);
				
				// The final pass stopped early because a block filled, so that block is written as
				// non-final and the rest is handled on a later call.
				if (bufIndex != bufLength)
				{
					blockEncoder.writeBlock(engine, false);
					blockEncoder.reset();
					result = process(output, offset);
				}
				else
				{
					// Pending 1 writes the final block, flushes the engine and leaves pending at
					// 2. Pending 3 writes a non-final block and leaves pending at 0.
					blockEncoder.writeBlock(engine, pending == 1);
					blockEncoder.reset();
					
					if (pending == 1)
					{
						engine.flush();
					}
					
					if (pending == 1)
					{
						result = 2;
					}
					
					pending = result;
					result = process(output, offset);
				}
			}
		}
		
		return result;
	}
	
	public LzDeflater()
	{
		this.chainLimits = new int[] {6, 20, 45, 80, 200, 1000};
		this.maxChain = 80;
		this.blockEncoder = new DeflateEncoder();
		this.engine = new BitWriter();
		this.pending = 0;
		this.totalBytes = 0L;
		this.buffer = new byte[65535];
		this.bufIndex = 0;
		this.bufLength = 0;
		this.hashHead = new short[hashSize];
		int index;
		
		for (index = 0; index < hashSize; ++index)
		{
			this.hashHead[index] = -1;
		}
		
		this.hashPrev = new short[65535];
		
		for (index = 0; index < 65535; ++index)
		{
			this.hashPrev[index] = -1;
		}
		
		this.reset();
	}
	
	static
	{
		LzDeflater.hashSize = 16384;
	}
}
