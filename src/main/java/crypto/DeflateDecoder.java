package crypto;

/**
 * Resumable DEFLATE decoder. decodeBlock keeps its place in state and pendingCount, so running out
 * of input returns false and the next call continues at the same step. Decoded bytes stay in the
 * sliding window until inflate copies them out.
 */
public final class DeflateDecoder {
    /**
     * By use, lengthBase holds match lengths for symbols 257-285 and distanceBase their extra-bit
     * counts. lengthExtraBits holds distance bases and distanceExtraBits their extra-bit counts.
     */
    protected static int[] lengthBase;
    protected static int[] distanceBase;
    protected static int[] lengthExtraBits;
    protected static int[] distanceExtraBits;
    int pendingCount;
    private InflateBlock inflateBlock;
    private HuffmanTree literalTree;
    private HuffmanTree distanceTree;
    int currentLength = 0;
    int currentDistance = 0;
    int currentExtra = 0;
    int storedLength = 0;
    private boolean finalBlock = false;
    protected int totalOut;
    protected int totalRead;
    protected BitReader input;
    protected SlidingWindow window;
    protected int state;

    private boolean decodeBlock() {
        try {
            // Cases fall through on purpose: 1 to 2 to 3 for stored blocks, 6 to 8 for dynamic
            // blocks, and 10 to 11 to 12 to 13 within one match.
            switch (this.state) {
                case 0: {
                    if (this.finalBlock) {
                        this.state = 7;
                        return false;
                    }
                    // Three header bits: bit 0 marks the final block and the other two give the
                    // block type. -1 means not enough input, and state stays 0.
                    int n3 = this.input.readBits(3);
                    if (n3 == -1) return false;
                    this.finalBlock = (n3 & 1) == 1;
                    switch (n3 >> 1) {
                        case 0: {
                            // Stored data starts on a byte boundary.
                            this.input.alignToByte();
                            this.state = 1;
                            return true;
                        }
                        case 1: {
                            this.literalTree = HuffmanTree.fixedLiteralTree();
                            this.distanceTree = HuffmanTree.fixedDistanceTree();
                            this.pendingCount = 10;
                            this.state = 8;
                            return true;
                        }
                        case 2: {
                            this.state = 6;
                            this.inflateBlock = new InflateBlock();
                            return true;
                        }
                    }
                    // Block type 3 ends up here, and the outer catch reports it as code 101.
                    throw new CryptoException(101, "Unknown block type.");
                }
                case 1: {
                    this.storedLength = this.input.readBits(16);
                    if (this.storedLength == -1) return false;
                    this.state = 2;
                }
                case 2: {
                    int n = this.input.readBits(16);
                    if (n == -1) return false;
                    // The second 16-bit field must be the one's complement of the length. Example:
                    // length 5 needs 65530.
                    if (n != (this.storedLength ^ 65535)) {
                        throw new CryptoException(101, "Bad length.");
                    }
                    this.state = 3;
                }
                case 3: {
                    // copy a stored block, limited by free window space and available input
                    SlidingWindow slidingWindow = this.window;
                    BitReader bitReader = this.input;
                    int n = this.storedLength;
                    // Example: with 100 bytes left, 40 free in the window and 30 bytes of input
                    // available, this round copies 30.
                    if (slidingWindow.windowSize - slidingWindow.writePos < n) {
                        n = slidingWindow.windowSize - slidingWindow.writePos;
                    }
                    if (bitReader.available() < n) {
                        n = bitReader.available();
                    }
                    int n5 = slidingWindow.windowSize - slidingWindow.readPos;
                    int n4;
                    // A copy that reaches past the window end continues at index 0. The second
                    // part runs only if the first part was read in full.
                    if (n > n5) {
                        n4 = bitReader.readBytes(slidingWindow.window, slidingWindow.readPos, n5);
                        if (n4 == n5) {
                            n4 += bitReader.readBytes(slidingWindow.window, 0, n - n5);
                        }
                    } else {
                        n4 = bitReader.readBytes(slidingWindow.window, slidingWindow.readPos, n);
                    }
                    // readPos wraps by masking, so windowSize must be a power of two and
                    // windowMask one less than it.
                    slidingWindow.readPos = slidingWindow.readPos + n4 & slidingWindow.windowMask;
                    slidingWindow.writePos += n4;
                    this.storedLength -= n4;
                    if (this.storedLength == 0) {
                        this.state = 0;
                        return true;
                    }
                    // Returns false when input runs out so the caller can supply more. The
                    // remaining length is kept for the next call.
                    return !this.input.isExhausted();
                }
                case 6: {
                    if (!this.inflateBlock.readHeader(this.input)) {
                        return false;
                    }
                    this.literalTree = this.inflateBlock.getLiteralDecoder();
                    this.distanceTree = this.inflateBlock.getDistanceDecoder();
                    this.state = 8;
                    this.pendingCount = 10;
                }
                case 8: {
                    SlidingWindow slidingWindow = this.window;
                    int n = slidingWindow.windowSize - slidingWindow.writePos;
                    // keep room for the longest possible match
                    while (n >= 258) {
                        switch (this.pendingCount) {
                            case 10: {
                                int n10 = this.literalTree.decodeSymbol(this.input);
                                // Symbols 0-255 are literals. -1 means more input is needed, and
                                // 256 ends the block.
                                if ((n10 & -256) == 0) {
                                    ++slidingWindow.writePos;
                                    slidingWindow.window[slidingWindow.readPos++] = (byte)n10;
                                    slidingWindow.readPos &= slidingWindow.windowMask;
                                    --n;
                                    continue;
                                }
                                if (n10 == -1) {
                                    return false;
                                }
                                if (n10 == 256) {
                                    this.state = 0;
                                    return true;
                                }
                                // Example: symbol 265 gives length 11 plus 1 extra bit, so 11 or
                                // 12.
                                this.currentDistance = lengthBase[n10 - 257];
                                this.currentLength = distanceBase[n10 - 257];
                                this.pendingCount = 11;
                            }
                            case 11: {
                                if (this.currentLength > 0) {
                                    // Extra bits are peeked and skipped only when all of them are
                                    // present, so a retry rereads them.
                                    int n9 = this.input.peekBits(this.currentLength);
                                    if (n9 < 0) {
                                        return false;
                                    }
                                    this.currentDistance = n9 + this.currentDistance;
                                    this.input.skipBits(this.currentLength);
                                }
                                this.pendingCount = 12;
                            }
                            case 12: {
                                int n7 = this.distanceTree.decodeSymbol(this.input);
                                if (n7 == -1) {
                                    return false;
                                }
                                // Example: distance symbol 4 gives 5 plus 1 extra bit, so 5 or 6.
                                this.currentExtra = lengthExtraBits[n7];
                                this.currentLength = distanceExtraBits[n7];
                                this.pendingCount = 13;
                            }
                            case 13: {
                                // If the match does not fit in the free space, return now and
                                // resume at this step later.
                                if (this.currentDistance > n) return true;
                                if (this.currentLength > 0) {
                                    int n9 = this.input.peekBits(this.currentLength);
                                    if (n9 < 0) {
                                        return false;
                                    }
                                    this.currentExtra = n9 + this.currentExtra;
                                    this.input.skipBits(this.currentLength);
                                }
                                int length = this.currentDistance;
                                int distance = this.currentExtra;
                                slidingWindow.writePos += length;
                                int from = slidingWindow.readPos - distance & slidingWindow.windowMask;
                                int limit = slidingWindow.windowSize - length;
                                // The direct path needs neither the source nor the destination
                                // range to reach the window end.
                                if (from <= limit && slidingWindow.readPos < limit) {
                                    // The source ends at or before the destination start, so a
                                    // block copy gives the same result as a byte-by-byte copy.
                                    if (length <= distance) {
                                        System.arraycopy(slidingWindow.window, from, slidingWindow.window, slidingWindow.readPos, length);
                                        slidingWindow.readPos += length;
                                    } else {
                                        // overlapping copy repeats earlier output byte by byte
                                        for (int n8 = 0; n8 < length; ++n8) {
                                            slidingWindow.window[slidingWindow.readPos++] = slidingWindow.window[from + n8];
                                        }
                                    }
                                } else {
                                    // copy that wraps around the end of the window
                                    for (int n8 = 0; n8 < length; ++n8) {
                                        slidingWindow.window[slidingWindow.readPos++] = slidingWindow.window[from];
                                        slidingWindow.readPos &= slidingWindow.windowMask;
                                        from = slidingWindow.windowMask & from + 1;
                                    }
                                }
                                // currentDistance still holds the match length here.
                                n -= this.currentDistance;
                                this.pendingCount = 10;
                                break;
                            }
                            default:
                                continue;
                        }
                    }
                    return true;
                }
                case 7: {
                    return false;
                }
            }
            // Any other state value is an error, and the catch below reports it as code 101.
            throw new CryptoException(199, "End of case statement!");
        }
        catch (Exception exception) {
            // Every failure above, including the specific messages thrown inside, becomes code 101
            // with this message.
            throw new CryptoException(101, "Error decoding compressed data.");
        }
    }

    /**
     * Each construction refills the shared static tables with the same values.
     */
    public DeflateDecoder() {
        DeflateDecoder.lengthBase[0] = 3;
        DeflateDecoder.lengthBase[1] = 4;
        DeflateDecoder.lengthBase[2] = 5;
        DeflateDecoder.lengthBase[3] = 6;
        DeflateDecoder.lengthBase[4] = 7;
        DeflateDecoder.lengthBase[5] = 8;
        DeflateDecoder.lengthBase[6] = 9;
        DeflateDecoder.lengthBase[7] = 10;
        DeflateDecoder.lengthBase[8] = 11;
        DeflateDecoder.lengthBase[9] = 13;
        DeflateDecoder.lengthBase[10] = 15;
        DeflateDecoder.lengthBase[11] = 17;
        DeflateDecoder.lengthBase[12] = 19;
        DeflateDecoder.lengthBase[13] = 23;
        DeflateDecoder.lengthBase[14] = 27;
        DeflateDecoder.lengthBase[15] = 31;
        DeflateDecoder.lengthBase[16] = 35;
        DeflateDecoder.lengthBase[17] = 43;
        DeflateDecoder.lengthBase[18] = 51;
        DeflateDecoder.lengthBase[19] = 59;
        DeflateDecoder.lengthBase[20] = 67;
        DeflateDecoder.lengthBase[21] = 83;
        DeflateDecoder.lengthBase[22] = 99;
        DeflateDecoder.lengthBase[23] = 115;
        DeflateDecoder.lengthBase[24] = 131;
        DeflateDecoder.lengthBase[25] = 163;
        DeflateDecoder.lengthBase[26] = 195;
        DeflateDecoder.lengthBase[27] = 227;
        DeflateDecoder.lengthBase[28] = 258;
        DeflateDecoder.distanceBase[0] = 0;
        DeflateDecoder.distanceBase[1] = 0;
        DeflateDecoder.distanceBase[2] = 0;
        DeflateDecoder.distanceBase[3] = 0;
        DeflateDecoder.distanceBase[4] = 0;
        DeflateDecoder.distanceBase[5] = 0;
        DeflateDecoder.distanceBase[6] = 0;
        DeflateDecoder.distanceBase[7] = 0;
        DeflateDecoder.distanceBase[8] = 1;
        DeflateDecoder.distanceBase[9] = 1;
        DeflateDecoder.distanceBase[10] = 1;
        DeflateDecoder.distanceBase[11] = 1;
        DeflateDecoder.distanceBase[12] = 2;
        DeflateDecoder.distanceBase[13] = 2;
        DeflateDecoder.distanceBase[14] = 2;
        DeflateDecoder.distanceBase[15] = 2;
        DeflateDecoder.distanceBase[16] = 3;
        DeflateDecoder.distanceBase[17] = 3;
        DeflateDecoder.distanceBase[18] = 3;
        DeflateDecoder.distanceBase[19] = 3;
        DeflateDecoder.distanceBase[20] = 4;
        DeflateDecoder.distanceBase[21] = 4;
        DeflateDecoder.distanceBase[22] = 4;
        DeflateDecoder.distanceBase[23] = 4;
        DeflateDecoder.distanceBase[24] = 5;
        DeflateDecoder.distanceBase[25] = 5;
        DeflateDecoder.distanceBase[26] = 5;
        DeflateDecoder.distanceBase[27] = 5;
        DeflateDecoder.distanceBase[28] = 0;
        DeflateDecoder.lengthExtraBits[0] = 1;
        DeflateDecoder.lengthExtraBits[1] = 2;
        DeflateDecoder.lengthExtraBits[2] = 3;
        DeflateDecoder.lengthExtraBits[3] = 4;
        DeflateDecoder.lengthExtraBits[4] = 5;
        DeflateDecoder.lengthExtraBits[5] = 7;
        DeflateDecoder.lengthExtraBits[6] = 9;
        DeflateDecoder.lengthExtraBits[7] = 13;
        DeflateDecoder.lengthExtraBits[8] = 17;
        DeflateDecoder.lengthExtraBits[9] = 25;
        DeflateDecoder.lengthExtraBits[10] = 33;
        DeflateDecoder.lengthExtraBits[11] = 49;
        DeflateDecoder.lengthExtraBits[12] = 65;
        DeflateDecoder.lengthExtraBits[13] = 97;
        DeflateDecoder.lengthExtraBits[14] = 129;
        DeflateDecoder.lengthExtraBits[15] = 193;
        DeflateDecoder.lengthExtraBits[16] = 257;
        DeflateDecoder.lengthExtraBits[17] = 385;
        DeflateDecoder.lengthExtraBits[18] = 513;
        DeflateDecoder.lengthExtraBits[19] = 769;
        DeflateDecoder.lengthExtraBits[20] = 1025;
        DeflateDecoder.lengthExtraBits[21] = 1537;
        DeflateDecoder.lengthExtraBits[22] = 2049;
        DeflateDecoder.lengthExtraBits[23] = 3073;
        DeflateDecoder.lengthExtraBits[24] = 4097;
        DeflateDecoder.lengthExtraBits[25] = 6145;
        DeflateDecoder.lengthExtraBits[26] = 8193;
        DeflateDecoder.lengthExtraBits[27] = 12289;
        DeflateDecoder.lengthExtraBits[28] = 16385;
        DeflateDecoder.lengthExtraBits[29] = 24577;
        DeflateDecoder.distanceExtraBits[0] = 0;
        DeflateDecoder.distanceExtraBits[1] = 0;
        DeflateDecoder.distanceExtraBits[2] = 0;
        DeflateDecoder.distanceExtraBits[3] = 0;
        DeflateDecoder.distanceExtraBits[4] = 1;
        DeflateDecoder.distanceExtraBits[5] = 1;
        DeflateDecoder.distanceExtraBits[6] = 2;
        DeflateDecoder.distanceExtraBits[7] = 2;
        DeflateDecoder.distanceExtraBits[8] = 3;
        DeflateDecoder.distanceExtraBits[9] = 3;
        DeflateDecoder.distanceExtraBits[10] = 4;
        DeflateDecoder.distanceExtraBits[11] = 4;
        DeflateDecoder.distanceExtraBits[12] = 5;
        DeflateDecoder.distanceExtraBits[13] = 5;
        DeflateDecoder.distanceExtraBits[14] = 6;
        DeflateDecoder.distanceExtraBits[15] = 6;
        DeflateDecoder.distanceExtraBits[16] = 7;
        DeflateDecoder.distanceExtraBits[17] = 7;
        DeflateDecoder.distanceExtraBits[18] = 8;
        DeflateDecoder.distanceExtraBits[19] = 8;
        DeflateDecoder.distanceExtraBits[20] = 9;
        DeflateDecoder.distanceExtraBits[21] = 9;
        DeflateDecoder.distanceExtraBits[22] = 10;
        DeflateDecoder.distanceExtraBits[23] = 10;
        DeflateDecoder.distanceExtraBits[24] = 11;
        DeflateDecoder.distanceExtraBits[25] = 11;
        DeflateDecoder.distanceExtraBits[26] = 12;
        DeflateDecoder.distanceExtraBits[27] = 12;
        DeflateDecoder.distanceExtraBits[28] = 13;
        DeflateDecoder.distanceExtraBits[29] = 13;
        this.totalOut = 0;
        this.totalRead = 0;
        this.input = new BitReader();
        this.window = new SlidingWindow();
        this.state = 0;
    }

    static {
        lengthBase = new int[29];
        distanceBase = new int[29];
        // 32 entries leave room beyond the 30 distance symbols.
        lengthExtraBits = new int[32];
        distanceExtraBits = new int[32];
    }

    public static void throwEarlyEnd() {
        throw new CryptoException(150, "Deflated stream ends early.");
    }

    /**
     * Copies up to n2 decoded bytes into byArray at n, decoding more blocks as needed. Returns the
     * count, which is below n2 when input runs out or the stream ends.
     */
    public final int inflate(byte[] byArray, int n, int n2) {
        if (n2 <= 0) {
            throw new CryptoException(199, "Can't inflate <= 0 bytes of input!");
        }
        int n3 = 0;
        do {
            SlidingWindow slidingWindow = this.window;
            int n4 = slidingWindow.readPos;
            int n5;
            // Example: readPos 10, 30 bytes pending and n2 20 start at (10-30+20)&mask = 0, so all
            // 20 bytes come from the window end.
            if (n2 > slidingWindow.writePos) {
                n5 = slidingWindow.writePos;
            } else {
                n4 = slidingWindow.windowMask & slidingWindow.readPos - slidingWindow.writePos + n2;
                n5 = n2;
            }
            // output that wraps around the window end is copied in two parts
            int n6 = n5 - n4;
            int n7;
            int n8;
            if (n6 > 0) {
                System.arraycopy(slidingWindow.window, slidingWindow.windowSize - n6, byArray, n, n6);
                n7 = n6 + n;
                n8 = n4;
            } else {
                n8 = n5;
                n7 = n;
            }
            System.arraycopy(slidingWindow.window, n4 - n8, byArray, n7, n8);
            slidingWindow.writePos -= n5;
            // Taking more than was pending means the window counters have gone out of step.
            if (slidingWindow.writePos < 0) {
                throw new CryptoException(199, "window not filled");
            }
            n += n5;
            n3 += n5;
            this.totalRead += n5;
            n2 -= n5;
        } while (n2 != 0 && (this.decodeBlock() || this.window.writePos > 0));
        return n3;
    }

    public final void setInput(byte[] byArray, int n) {
        int n2;
        BitReader bitReader = this.input;
        // unread input is kept in front of the new bytes
        if (bitReader.readPos < bitReader.limit) {
            byte[] byArray2 = new byte[bitReader.limit + n - bitReader.readPos];
            System.arraycopy(bitReader.buffer, bitReader.readPos, byArray2, 0, bitReader.limit - bitReader.readPos);
            System.arraycopy(byArray, 0, byArray2, bitReader.limit - bitReader.readPos, n);
            byArray = byArray2;
            n2 = byArray2.length;
        } else {
            n2 = n;
        }
        int n3 = 0 + n2;
        if (n3 > byArray.length || n3 < 0) {
            throw new CryptoException(199, "Argument out of range");
        }
        int n4;
        // With an odd total, the first byte goes straight into the bit buffer so that an even
        // number of bytes remains in buffer.
        if ((n2 & 1) != 0) {
            int n5 = bitReader.bitBuffer;
            bitReader.bitBuffer = (255 & byArray[0]) << bitReader.bitCount | n5;
            bitReader.bitCount += 8;
            n4 = 1;
        } else {
            n4 = 0;
        }
        bitReader.buffer = byArray;
        bitReader.readPos = n4;
        bitReader.limit = n3;
        // Only the newly supplied byte count is added, not the carried-over bytes.
        this.totalOut += n;
    }

    public final boolean isFinished() {
        // Finished only after the final block is decoded and all of its output has been taken.
        return this.state == 7 && this.window.writePos == 0;
    }

    /**
     * Returns raw bytes that follow the compressed data, starting at a byte boundary and limited
     * to what is available.
     */
    public final byte[] getBytes(int n) {
        int n2 = n;
        if (n > this.input.available()) {
            n2 = this.input.available();
        }
        byte[] byArray = new byte[n2];
        this.input.alignToByte();
        this.input.readBytes(byArray, 0, byArray.length);
        return byArray;
    }

    public final int getAvailable() {
        return this.window.writePos;
    }

    public final boolean needsInput() {
        return this.input.isExhausted();
    }
}
