package crypto;

/**
 * Bits are consumed least significant first. peekBits refills bitBuffer two bytes at a time, the
 * first byte in the lower bits.
 */
public final class BitReader {

        byte[] buffer; // Input buffer
        int readPos = 0; // Current position into buffer
        int limit = 0; // End of valid data in buffer
        int bitBuffer = 0; // Bits left over from previous operation
        int bitCount = 0; // How many bits are currently unread

        public final int available() {
            // Counts only whole bytes held in bitBuffer. For example, bitCount 12 adds 1 byte.
            return limit - readPos + (bitCount >> 3);
        }

        public final int peekBits(int count) {
            // Returns -1 if there are not enough bits available.
            if (bitCount < count) {
                if (readPos == limit) {
                    return -1;
                } else if (readPos == limit - 1) {
                    // Only one byte is left. Fail without consuming it if it still cannot supply
                    // count bits.
                    if (bitCount + 8 < count) {
                        return -1;
                    }
                    bitBuffer |= (buffer[readPos++] & 255) << bitCount;
                    bitCount += 8;
                } else {
                    bitBuffer |= ((buffer[readPos++] & 255) | (buffer[readPos++] & 255) << 8) << bitCount;
                    bitCount += 16;
                }
            }
            // Keeps the low count bits without consuming them. For example, count 3 gives mask 7.
            return bitBuffer & (1 << count) - 1;
        }

        public final int readBytes(byte[] dest, int offset, int count) {
            // Read from within the last partial word if it's not empty
            int alreadyRead = 0;
            // Takes whole bytes from bitBuffer in 8-bit steps, so call alignToByte first.
            while (bitCount > 0 && count > 0) {
                dest[offset] = (byte) bitBuffer;
                bitBuffer >>= 8;
                bitCount -= 8;
                --count;
                ++offset;
                ++alreadyRead;
            }
            if (count != 0) { // still bytes required
                // Read as many words as we can directly from the input
                int available = limit - readPos;
                if (count > available) {
                    // Clamped at the end of data, so the return value can be less than requested.
                    count = available; // assume EOF
                }
                System.arraycopy(this.buffer, this.readPos, dest, offset, count);
                this.readPos += count;
                // Read the last byte if we're sitting on it
                if ((this.readPos - this.limit & 1) != 0) {
                    bitBuffer = this.buffer[this.readPos++] & 255;
                    bitCount = 8;
                }
                alreadyRead += count;
            }
            return alreadyRead;
        }

        public final void alignToByte() {
            // Ignore all unread bits in the current byte.
            bitBuffer >>= bitCount & 7;
            // Rounds bitCount down to a multiple of 8. For example, 13 becomes 8.
            bitCount &= 0xfff8;
        }

        public final void skipBits(int count) {
            // Skip count bits: count must not be greater than bitCount
            // (i.e., earlier peekBits(count) must not have failed!)
            bitBuffer >>= count;
            bitCount -= count;
        }

        public final int readBits(int count) {
            // Returns -1 if there are not enough bits available.
            int bits = peekBits(count);
            if (bits != -1) {
                skipBits(count);
            }
            return bits;
        }

        public final boolean isExhausted() {
            return readPos == limit;
        }

        public final int takeBits(int count) {
            int bits = peekBits(count);
            if (bits != -1) {
                skipBits(count);
            }
            return bits;
        }
    }
