package crypto;

/**
 * Packs bits least significant first. Two bytes are stored once 16 or more bits are pending.
 */
public final class BitWriter {

    int readPos;  // Position from which to read next
    int writePos;  // Position where next write goes
    int bitBuffer; // Currently written bits not yet stored in buffer
    int bitCount;  // Number of valid bits in bitBuffer
    protected byte[] buffer = new byte[33068];
    /**
     * The 20-byte headroom lets writeBits store two bytes without running past the end before
     * growth.
     */
    int flushThreshold = buffer.length - 20;

    private void growBuffer() {
        byte[] newBuf = new byte[buffer.length * 2];
        System.arraycopy(this.buffer, 0, newBuf, 0, this.buffer.length);
        this.buffer = newBuf;
        this.flushThreshold = buffer.length - 20;
    }

    // Pulls bytes out of the internal buffer into buf.
    // Returns the number of bytes pulled out.
    public final int read(final byte[] buf, int count) {
        // Pull out a complete pending byte first
        if (this.bitCount >= 8) {
            this.buffer[writePos++] = (byte) bitBuffer;
            this.bitBuffer >>>= 8;
            this.bitCount -= 8;
        }
        int bytesRead = Math.min(count, writePos - readPos);
        System.arraycopy(this.buffer, this.readPos, buf, 0, bytesRead);
        this.readPos += bytesRead;
        // Rewinding lets later writes reuse the buffer from the start.
        if (this.readPos == this.writePos) { // all bytes pulled -> rewind
            this.writePos = 0;
            this.readPos = 0;
        } // else we keep unread bytes for the next read call
        return bytesRead;
    }

    // Flushes pending bits to internal buffer, on byte boundary.
    public final void flush() {
        if (this.writePos == this.buffer.length) {
            growBuffer();
        }
        if (this.bitCount > 0) {
            // Writes remaining bits ( < 8)
            this.buffer[writePos++] = (byte) bitBuffer;
        }
        // More than 8 pending bits need a second byte.
        if (this.bitCount > 8) {
            // Writes remaining bits ( < 16)
            this.buffer[writePos++] = (byte) (bitBuffer >> 8);
        }
        this.bitBuffer = 0;
        this.bitCount = 0;
    }

    // Write the count least significant bits of value.
    public final void writeBits(int bits, int count) {
        // Bits above count must be zero, because value is ORed in without masking.
        bitBuffer |= bits << bitCount;
        bitCount += count;
        // Only one byte pair is stored per call, so bitCount stays under 16 only when count is at
        // most 16.
        if (bitCount >= 16) {
            if (writePos > flushThreshold) {
                growBuffer();

            }
            buffer[writePos++] = (byte) bitBuffer;
            buffer[writePos++] = (byte) (bitBuffer >> 8);
            bitBuffer >>>= 16;
            bitCount -= 16;
        }
    }

    /**
     * Pending bits still in bitBuffer are not counted.
     */
    public final boolean isEmpty() {
        return writePos == 0;
    }
}
