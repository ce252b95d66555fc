/*
 * Collects bytes for building and searching byte content. The set methods overwrite from index 0,
 * the append methods add after length and grow the array, and strings pass through Base64Codec
 * using charsetName. Readers copy out with toByteArray, decode or toString, or search with
 * indexOf. All of these stop at length, while getBytes reads the array directly. Calling reset
 * between uses lets one builder be reused.
 */
package crypto;

/**
 * Growable byte buffer. Only the first length bytes are content; the array may be longer and can
 * still hold stale bytes past that point.
 */
final class ByteBuilder {
    /**
     * Count of valid bytes at the front of buffer. Every copy-out and search is bounded by it.
     */
    int length;
    /**
     * Starts at 256 bytes. copyFrom may swap it for an exact-size copy, and append may swap it for
     * a larger array.
     */
    byte[] buffer = new byte[256];
    /**
     * When not -1, this is the array size that reset restores.
     */
    private int initialCapacity = -1;
    String charsetName;

    // index of the first occurrence of b in a, searched from start while it fits below end; -1 if none
    static int findPattern(byte[] a, byte[] b, int start, int end) {
        // Last start index at which b still fits before the exclusive end. For example, end 10
        // with a 3-byte b allows starts 0 to 7.
        int maxStart = end - b.length + 1;
        // An empty pattern, or one longer than the searched range, yields -1.
        if (b.length != 0 && maxStart >= 0) {
            byte first = b[0];
            int outer = start;
            outerLoop:
            while (outer < maxStart) {
                // The inner comparison runs only when the first byte already matches, so it starts
                // at index 1.
                if (a[outer] == first) {
                    for (int inner = 1; inner < b.length; ++inner) {
                        if (a[outer + inner] != b[inner]) {
                            // On a mismatch the search resumes one byte after the current start.
                            ++outer;
                            continue outerLoop;
                        }
                    }
                    // The first full match wins, so this is the earliest start at or after start.
                    return outer;
                }
                ++outer;
            }
        }
        return -1;
    }

    /**
     * Compares from the last byte backwards, so an empty b always matches.
     */
    static boolean endsWith(byte[] a, byte[] b) {
        // A b longer than a can never be a suffix. For a = {1,2,3} and b = {2,3}, a[2] is compared
        // with b[1], then a[1] with b[0].
        if (a.length >= b.length) {
            for (int i = 1; i <= b.length; ++i) {
                if (a[a.length - i] != b[b.length - i]) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    static boolean equalsBytes(byte[] a, byte[] b) {
        // Null on either side, even on both, gives false.
        if (a != null && b != null && a.length == b.length) {
            for (int i = 0; i < a.length; ++i) {
                if (a[i] != b[i]) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    final ByteBuilder appendInt(int value) {
        // Appends whatever bytes intToMinBytes yields for value, after the current content.
        byte[] v = Base64Codec.intToMinBytes(value);
        return this.append(v, v.length);
    }

    final ByteBuilder setString(String text) {
        // Replaces the whole content with the text encoded in charsetName, discarding what length
        // held.
        byte[] v = Base64Codec.getBytesWithCharset(text, this.charsetName);
        return this.copyFrom(v, v.length);
    }

    /**
     * An empty buffer is overwritten from index 0; otherwise the bytes are appended after length.
     */
    final ByteBuilder setBytes(byte[] v) {
        return this.length == 0 ? this.copyFrom(v, v.length) : this.append(v, v.length);
    }

    final ByteBuilder copyFrom(byte[] text, int count) {
        // The current array is reused only when it is strictly longer than count. Otherwise it is
        // replaced by a copy of exactly count bytes.
        if (this.buffer.length > count) {
            System.arraycopy(text, 0, this.buffer, 0, count);
        } else {
            // For example, a 256-byte buffer with count 256 is not strictly longer, so it is
            // replaced by a 256-byte copy.
            this.buffer = Base64Codec.copyRange(text, 0, count);
        }
        // length becomes count even when the array is longer, so bytes past count are stale and
        // ignored by readers.
        this.length = count;
        return this;
    }

    final void reset() {
        // Only length is cleared; the old bytes stay in the array until overwritten.
        this.length = 0;
        // The value -1 keeps the current array whatever its size.
        if (this.initialCapacity != -1 && this.buffer.length != this.initialCapacity) {
            this.buffer = new byte[this.initialCapacity];
        }
    }

    final int indexOf(byte[] pattern) {
        // The search ends at length, so stale bytes past it can never match.
        return ByteBuilder.findPattern(this.buffer, pattern, 0, this.length);
    }

    final ByteBuilder appendString(String text) {
        byte[] v = Base64Codec.getBytesWithCharset(text, this.charsetName);
        return this.append(v, v.length);
    }

    /**
     * Same rule as setBytes: replace when empty, append otherwise, taking count bytes of text.
     */
    final ByteBuilder setOrAppend(byte[] text, int count) {
        return this.length == 0 ? this.copyFrom(text, count) : this.append(text, count);
    }

    final byte[] toByteArray() {
        // A new array of exactly length bytes, so later changes to the builder do not touch it.
        byte[] result = new byte[this.length];
        System.arraycopy(this.buffer, 0, result, 0, this.length);
        return result;
    }

    /**
     * Copies the first count bytes regardless of length; a count beyond the array size throws.
     */
    final byte[] getBytes(int count) {
        byte[] result = new byte[count + 0];
        System.arraycopy(this.buffer, 0, result, 0, count + 0);
        return result;
    }

    /**
     * The second argument is the number of bytes taken from the start of text. A null text leaves
     * the buffer unchanged.
     */
    final ByteBuilder append(byte[] text, int offset) {
        if (text != null) {
            int v = offset + 0;
            // This is the total size needed: the bytes already held plus the bytes being added.
            int requiredCapacity = this.length + v;
            if (this.buffer.length < requiredCapacity) {
                try {
                    // Grows with 25% headroom: 250 held plus 10 new gives a 325-byte array.
                    byte[] newBuffer = new byte[requiredCapacity + requiredCapacity / 4];
                    // Only the first length bytes move into the new array, so stale bytes are not
                    // carried over.
                    System.arraycopy(this.buffer, 0, newBuffer, 0, this.length);
                    this.buffer = newBuffer;
                }
                catch (OutOfMemoryError err) {
                    // Heap exhaustion during growth surfaces as CryptoException instead of
                    // OutOfMemoryError.
                    throw new CryptoException("Java heap space out of memory.");
                }
            }
            // New bytes are always written at the current length, right after the valid content.
            System.arraycopy(text, 0, this.buffer, this.length, v);
            this.length += v;
        }
        return this;
    }

    /**
     * Decodes only the first length bytes, using charsetName.
     */
    public final String decode() {
        // Bytes past length never reach the decoder.
        return Base64Codec.decodeWithCharset(this.buffer, this.length, this.charsetName);
    }

    final int indexOfFrom(byte[] pattern, int start) {
        // start lets a caller continue after an earlier hit, for example passing the previous
        // index plus one to find the next occurrence.
        return ByteBuilder.findPattern(this.buffer, pattern, start, this.length);
    }

    @Override
    public final String toString() {
        // Bounded by length like the other readers.
        return Base64Codec.bytesToString(this.buffer, 0, this.length);
    }
}
