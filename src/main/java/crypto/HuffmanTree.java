/*
 * Decodes Huffman-coded symbols from a BitReader using a table built from per-symbol code lengths,
 * as in the deflate format. The constructor fills a 512-entry primary table indexed by the next 9
 * input bits in reversed order, plus subtables for longer codes. Each entry packs symbol << 4 |
 * code length. A negative entry packs -(subtable offset) << 4 | subtable bit count. decodeSymbol
 * walks these tables and returns -1 when too few bits are buffered to finish a code.
 */
package crypto;

final class HuffmanTree {
	private short[] codeTable;

	HuffmanTree(byte[] lengthTable) {
		buildTable(lengthTable);
	}

	/**
	 * The lengths 8, 9, 7 and 8 over symbols 0-143, 144-255, 256-279 and 280-287 fill the code
	 * space exactly: 24 << 9 + 152 << 8 + 112 << 7 = 12288 + 38912 + 14336 = 65536. No length
	 * exceeds 9, so no subtable is built.
	 */
	static HuffmanTree fixedLiteralTree() {
		try {
			// Fixed literal/length code lengths
			byte[] codeLengths = new byte[288];
			for (int i = 0; i < 144; i++) {
				codeLengths[i] = 8;
			}
			for (int i = 144; i < 256; i++) {
				codeLengths[i] = 9;
			}
			for (int i = 256; i < 280; i++) {
				codeLengths[i] = 7;
			}
			for (int i = 280; i < 288; i++) {
				codeLengths[i] = 8;
			}

			return new HuffmanTree(codeLengths);
		} catch (CryptoException ex) {
			// this should not happen
			if (ex.getErrorCode() == 101) {
				// Error 101 is the length-sum check and yields null; any other error code is
				// rethrown.
				return null;
			}
			throw ex;
		}
	}

	private void buildTable(byte[] codeLengths) {
		// Number of codes for each code length
		int[] bl_count = new int[16];
		for (int i = 0; i < 16; i++) {
			bl_count[i] = 0;
		}

		// Start code for each code length
		int[] next_code = new int[16];
		for (int i = 0; i < 16; i++) {
			next_code[i] = 0;
		}

		// A length of 0 marks an unused symbol, which gets no code.
		for (int i = 0; i < codeLengths.length; i++) {
			if (codeLengths[i] > 0)
				bl_count[codeLengths[i]]++;
		}

		// next_code holds the left-aligned (16-bit) start value of the next code for "codelength" bits.
		int code = 0;
		int maxBits = 9;
		int treeSize = 512;
		// Codes of each length follow all shorter ones, left-aligned in 16 bits. Lengths of 10 or
		// more grow treeSize beyond the 512 primary entries to make room for subtables.
		for (int bits = 1; bits <= 15; bits++) {
			next_code[bits] = code;
			code += bl_count[bits] << (16 - bits);
			if (bits >= 10) {
				int start = next_code[bits] & 0x1ff80;
				int end = code & 0x1ff80;
				treeSize += (end - start) >> (16 - bits);
			}
		}

		// A complete code sums to 1 << 16. A single one-bit code (1 << 15) or no code at all is
		// also allowed, as RFC 1951 permits for distances. Any other total is rejected with error 101.
		if (code > 1 << 16 || (code & 0x7fff) != 0)
			throw new CryptoException(101, "Code lengths don't add up ");

		codeTable = new short[treeSize];

		// Reserve subtables for codes longer than 9 bits
		int treePtr = 512;
		// Walking from the longest length down, each 9-bit prefix (a step of 1 << 7 in 16-bit
		// alignment) that covers long codes gets a negative pointer to a new subtable of 1 <<
		// (bits - 9) entries. code is counted back down from the total as it goes.
		for (int bits = 15; bits >= 10; bits--) {
			int end = code & 0x1ff80;
			code -= bl_count[bits] << (16 - bits);
			int start = code & 0x1ff80;

			for (int i = start; i < end; i += 1 << 7) {
				codeTable[HuffmanTree2.reverseBits(i)] = (short) ((-treePtr << 4) | bits);
				treePtr += 1 << (bits - maxBits);
			}
		}

		for (int i = 0; i < codeLengths.length; i++) {
			int bits = codeLengths[i];
			if (bits == 0) {
				continue;
			}
			code = next_code[bits];
			int revcode = HuffmanTree2.reverseBits(code);

			// Short codes fill every primary slot whose low bits match the reversed code, stepping
			// by 1 << bits. Example: symbol 65 with length 8 is stored as 65 << 4 | 8 = 1048 at
			// revcode and at revcode + 256.
			if (bits <= maxBits) {
				do {
					codeTable[revcode] = (short) ((i << 4) | bits);
					revcode += 1 << bits;
				} while (revcode < 512);
			} else {
				// Long codes go into the subtable found through their low 9 reversed bits, indexed
				// by the bits above those 9.
				int subTree = codeTable[revcode & 511];
				int treeLen = 1 << (subTree & 15);
				subTree = -(subTree >> 4);
				do {
					codeTable[subTree | (revcode >> 9)] = (short) ((i << 4) | bits);
					revcode += 1 << bits;
				} while (revcode < treeLen);
			}
			// Moves to the next code of this length by adding one unit at that length's bit
			// position.
			next_code[bits] = code + (1 << (16 - bits));
		}
	}

	static HuffmanTree fixedDistanceTree() {
		try {
			// All 32 distance symbols use 5-bit codes: 32 << 11 = 65536, a complete code.
			byte[] codeLengths = new byte[32];
			for (int i = 0; i < 32; i++) {
				codeLengths[i] = 5;
			}

			return new HuffmanTree(codeLengths);
		} catch (CryptoException ex) {
			// this should not happen
			if (ex.getErrorCode() == 101) {
				return null;
			}
			throw ex;
		}
	}

	public final int decodeSymbol(BitReader bench) {
		int symbol;
		int lookahead, bits;

		// A negative peek means fewer than 9 bits are buffered; that case is handled at the end
		// with whatever bits remain.
		if ((lookahead = bench.peekBits(9)) >= 0) {
			if ((symbol = codeTable[lookahead]) >= 0) {
				bench.skipBits(symbol & 15);
				return symbol >> 4;
			}

			// Subtable pointer: the offset and the number of bits to peek. lookahead >> 9 drops
			// the 9 bits already used for the primary index.
			int subtree = -(symbol >> 4);
			bits = symbol & 15;

			if ((lookahead = bench.peekBits(bits)) >= 0) {
				symbol = codeTable[subtree | (lookahead >> 9)];
				bench.skipBits(symbol & 15);
				return symbol >> 4;
			} else {
				// There are too few bits for the longest code in this subtable, so the lookup uses
				// what is buffered. The result is accepted only if the found code fits; otherwise
				// -1 is returned and nothing is consumed.
				int avail = bench.bitCount;
				lookahead = bench.peekBits(avail);
				symbol = codeTable[subtree | (lookahead >> 9)];
				if ((symbol & 15) <= avail) {
					bench.skipBits(symbol & 15);
					return symbol >> 4;
				} else {
					return -1;
				}
			}
		}

		// Only a non-negative entry whose length fits the buffered bits is accepted; a subtable
		// pointer is not followed here.
		lookahead = bench.bitCount;
		symbol = bench.peekBits(lookahead);
		symbol = codeTable[symbol];
		if (symbol >= 0 && (symbol & 15) <= lookahead) {
			bench.skipBits(symbol & 15);
			return symbol >> 4;
		} else {
			return -1;
		}
	}
}
