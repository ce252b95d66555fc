package crypto;

/**
 * Header reader for dynamic Huffman DEFLATE-compressed blocks.
 * 
 */
public final class InflateBlock {
	/**
	 * Indexed by read position: the i-th 3-bit length belongs to code length symbol
	 * codeLengthOrder[i].
	 */
	private static int[] codeLengthOrder = new int[19];
	int index;
	int symbol;
	int step;
	int codeLengthCount;
	private int literalCount;
	private int distanceCount;
	private byte[] literalLengths;
	private byte[] distanceLengths;
	private byte[] lengths;
	private byte[] codeLengthLengths;
	private HuffmanTree codeLengthDecoder;
	byte pad = 0;
	int state;

	{
		// The order in which code lengths appear in a compressed data block.
		codeLengthOrder = new int[] { 16, 17, 18, 0x0000, 0x0008, 0x0007, 0x0009, 0x0006, 0x000A, 0x0005, 0x000B, 0x0004, 0x000C,
				0x0003, 0x000D, 0x0002, 0x000E, 0x0001, 0x000F, };
	}

	/**
	 * Initialize the state for a DEFLATE-compressed block.
	 */
	public InflateBlock() {
		// state, index and step survive an underrun, so a later call resumes at the same field.
		state = 0;
	}

	/**
	 * Return the literal and length Huffman coding table for a block.
	 * 
	 * @return the literal and length Huffman coding table.
	 */
	public final HuffmanTree getLiteralDecoder() {
		// Valid only after readHeader has returned true; a new tree is built on every call.
		return new HuffmanTree(literalLengths);
	}

	/**
	 * Read the header information for a DEFLATE-compressed block
	 * 
	 * @param reader the reader to read the input through
	 * 
	 * @return true if a full input header has been read, false if underrun
	 * 
	 * @throws CryptoException on invalid header settings
	 */
	public final boolean readHeader(BitReader reader) {
		try {
			int resultCode;
			int bits;
			switch (state) {
			case 0:
				// The number of literal and length codes, minus 257.
				resultCode = reader.readBits(5);
				if (resultCode == -1) {
					return false;
				}
				// 5 bits give 257 to 288 literal codes; likewise 1 to 32 distance codes and 4 to
				// 19 code length codes.
				literalCount = 257 + resultCode;
				state = 1;
				/* fall through */
			case 1:
				// The number of distance codes, minus 1.
				resultCode = reader.readBits(5);
				if (resultCode == -1) {
					return false;
				}
				distanceCount = 1 + resultCode;
				state = 2;
				// One array for both alphabets because a repeat code may run across the
				// literal/distance boundary.
				lengths = new byte[literalCount + distanceCount];
				/* fall through */
			case 2:
				// The number of code length codes, minus 4.
				resultCode = reader.readBits(4);
				if (resultCode == -1) {
					return false;
				}
				codeLengthCount = 4 + resultCode;
				// Always 19 entries, so symbols that aren't read keep length 0.
				codeLengthLengths = new byte[19];
				index = 0;
				state = 3;
				/* fall through */
			case 3:
				// Read the 3-bit code lengths of the code length alphabet.
				while (index < codeLengthCount) {
					bits = reader.takeBits(3);
					if (bits == -1) {
						return false;
					}
					codeLengthLengths[codeLengthOrder[index]] = (byte) bits;
					++index;
				}
				codeLengthDecoder = new HuffmanTree(codeLengthLengths);
				index = 0;
				state = 4;
				// step 6 means decode a new symbol; 7 means the symbol is already decoded and only
				// its extra bits are pending.
				step = 6;
				/* fall through */
			case 4:
				// Read the code length list for both Huffman coding alphabets through the meta-lengths.
				byte[] lens = lengths;
				HuffmanTree decoder = codeLengthDecoder;
				boolean success;
				loop: for (;;) {
					if (index < lens.length) {
						if (step == 6) {
							symbol = decoder.decodeSymbol(reader);
							if (symbol == -1) {
								success = false;
								break loop;
							}
							step = 7;
						}
						switch (symbol) {
						case 16:
							// Repeat the previous length between 3 and 6 times.
							int lastLength = lens[index - 1];
							int count = 3 + reader.takeBits(2);
							// takeBits returns -1 on underrun, so 3 + -1 = 2 marks it; step stays
							// 7 so the same symbol is retried.
							if (count == 2) {
								success = false;
								break loop;
							}
							step = 6;
							for (int i = 0; i < count; ++i) {
								// A repeat running past the end of lens also throws and becomes
								// error 101.
								lens[index++] = (byte) lastLength;
							}
							break;
						case 17:
							// Repeat a zero length 3 to 10 times.
							count = 3 + reader.takeBits(3);
							if (count == 2) {
								success = false;
								break loop;
							}
							step = 6;
							for (int i = 0; i < count; ++i) {
								lens[index++] = 0;
							}
							break;
						case 18:
							// Repeat a zero length 11 to 138 times.
							count = 11 + reader.takeBits(7);
							// 11 + -1 = 10 marks an underrun of the 7 extra bits.
							if (count == 10) {
								success = false;
								break loop;
							}
							step = 6;
							for (int i = 0; i < count; ++i) {
								lens[index++] = 0;
							}
							break;
						default:
							// A literal code length.
							lens[index++] = (byte) symbol;
							step = 6;
						}
					} else {
						success = true;
						break loop;
					}
				}
				if (success == true) {
					// Example: 257 literal and 1 distance codes split 258 lengths into 257 and 1.
					literalLengths = new byte[literalCount];
					distanceLengths = new byte[distanceCount];
					System.arraycopy(lengths, 0, literalLengths, 0, literalLengths.length);
					System.arraycopy(lengths, literalLengths.length, distanceLengths, 0, distanceLengths.length);
				} else {
					return false;
				}
				/* fall through */
			default:
				break;
			}
		} catch (Exception exc) {
			// CryptoExceptions pass through; any other failure becomes error 101.
			throw (exc instanceof CryptoException) ? (CryptoException) exc
					: new CryptoException(101, "Error in file header");
		}
		return true;
	}

	/**
	 * Return the distance Huffman coding table for a block.
	 * 
	 * @return the distance Huffman coding table.
	 */
	public final HuffmanTree getDistanceDecoder() {
		return new HuffmanTree(distanceLengths);
	}
}
