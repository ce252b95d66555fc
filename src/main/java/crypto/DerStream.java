/*
 * Reads and writes DER and BER elements. The byte-array constructors set up reading: buffer,
 * position and limit form a cursor, readHeader decodes each tag and length into shared fields, and
 * the element readers build on it. The no-argument constructor sets up writing: the write methods
 * append encoded elements to output, and toEncoded wraps them under tagNumber with either a
 * definite length or the indefinite 0x80 form.
 */
package crypto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class DerStream {

	protected byte[] buffer = ConfigurableBase.EMPTY_BYTES;
	protected int position = 0;
	/**
	 * Offset just after the last element skipped by seekElement, paired with parsedCount, the
	 * number of elements before it, so a forward seek continues from here instead of rescanning.
	 */
	private int startPos = 0;
	private int parsedCount = 0;
	protected int limit = 0;
	protected int tag = 0;
	protected int length = 0;
	protected boolean constructed = false;
	/**
	 * True in a child stream made for indefinite-length content; hasMoreElements then accepts any
	 * header that is not end-of-contents.
	 */
	protected boolean indefinite = false;
	protected boolean endOfContents = false;
	int tagNumber = 0;
	ByteArrayOutputStream output = null;
	protected DerStream parent = null;
	boolean useDefiniteLength = true;
	int prefixLength = 0;

	DerStream(byte[] buffer) {
		this.buffer = buffer;
		limit = buffer.length;
	}

	private DerStream(byte[] buffer, int tag, DerStream parent) {
		this.buffer = buffer;
		this.tagNumber = tag;
		indefinite = parent.constructed;
		limit = buffer.length;
		this.parent = parent;
	}

	DerStream() {
		output = new ByteArrayOutputStream();
	}

	private DerStream(byte[] buffer, int tag) {
		this.buffer = buffer;
		this.tagNumber = tag;
		limit = buffer.length;
	}

	/**
	 * Counts elements from the start of the buffer. A backward seek restarts from zero; a forward
	 * one reads each header from startPos and jumps over its length, so index 2 on a fresh stream
	 * skips two elements.
	 */
	private void seekElement(int index) {
		if (index < parsedCount) {
			startPos = 0;
			parsedCount = 0;
		}
		position = startPos;
		while (parsedCount < index) {
			readHeader();
			position += length;
			parsedCount++;
		}
		startPos = position;
	}

	private boolean isAtEnd() {
		return !hasMoreElements();
	}

	/**
	 * Leaves position on the first content byte. High-tag-number forms are rejected, and two zero
	 * bytes, ignoring bit 0x20, mark end-of-contents. A length byte of 0x80 sets constructed and
	 * leaves length unchanged. Long form takes up to four length bytes, so 82 01 00 gives 256;
	 * short form uses the byte itself as the length.
	 */
	private void readHeader() {
		tag = readByte();
		if ((tag & 0x1f) == 0x1f) {
			throw new CryptoException(305,
					"Unsupported version.");
		}
		int b = readByte();
		endOfContents = ((tag & ~0x20) == 0 && (b & ~0x20) == 0);
		if (!endOfContents) {
			if ((b & 0x80) > 0) {
				int count = (byte) (b & ~0x80);
				constructed = (count == 0);
				if (!constructed) {
					if (count > 4) {
						throw new CryptoException(
								446,
								"Error decoding.");
					}
					length = 0;
					for (int k = 0; k < count; k++) {
						length = (length << 8) | readByte();
					}
				}
			} else {
				constructed = false;
				length = b;
			}
		}
	}

	private int readByte() {
		// Error 447 means the data ran out; several callers catch exactly this code and treat it
		// as absence rather than failure.
		if (position >= limit) {
			throw new CryptoException(447,
					"No more data.");
		}
		return buffer[position++] & 0xff;
	}

	final int getTag() {
		return tag;
	}

	final DerStream getSubStream(int index) {
		return new DerStream(readElementBytes(index), tag);
	}

	/**
	 * Drops leading bytes while the top nine bits are all zeros or all ones, keeping the shortest
	 * two's-complement form: 127 gives 7F, 128 gives 00 80, and -129 gives FF 7F.
	 */
	final void writeInteger(int value, int tag) {
		int len = 4;
		while (((value & ~0x7fffff) == 0 || (value & ~0x7fffff) == 0xff800000)
				&& len > 1) {
			len--;
			value = value << 8;
		}
		try {
			writeTagAndLength(output, tag, len);
		} catch (IOException e) {
			throw new CryptoException(e);
		}
		while (len > 0) {
			output.write((byte) ((value & 0xff000000) >>> 24));
			value = value << 8;
			len--;
		}
	}

	final void writeStream(DerStream value) {
		try {
			if (value.tagNumber != 0) {
				writeTagAndLength(output, value.tagNumber,
						value.output.size());
			}
			output.write(value.output.toByteArray());
		} catch (IOException e) {
			throw new CryptoException(e);
		}
	}

	final void writeEncoded(ByteSlice x) {
		// A nonzero offset marks an indefinite-length slice; storing that offset plus the bytes
		// already written makes this stream's toEncoded use the indefinite form too.
		if (x.offset > 0) {
			prefixLength = x.offset + output.size();
		}
		try {
			output.write(x.data);
		} catch (IOException e) {
			throw new CryptoException(e);
		}
	}

	final void writeBoolean(boolean value, int tag) {
		try {
			writeTagAndLength(output, tag, 1);
			output.write(value ? 0xff : 0x00);
		} catch (IOException e) {
			throw new CryptoException(e);
		}
	}

	final void appendData(byte[] more) {
		if (more == null) {
			more = new byte[0];
		}
		byte[] prev = buffer;
		limit += more.length;
		buffer = new byte[limit];
		System.arraycopy(prev, 0, buffer, 0, prev.length);
		System.arraycopy(more, 0, buffer, prev.length, more.length);
	}

	/** Writes an encoded element to the output, as writeEncoded. */
	final void appendData(ByteSlice x) {
		writeEncoded(x);
	}

	final void writeOctets(byte[] data, int type) {
		if (data == null) {
			throw new CryptoException(445,
					"Error encoding.");
		}
		try {
			writeTagAndLength(output, type, data.length);
			output.write(data);
		} catch (IOException e) {
			throw new CryptoException(e);
		}
	}

	final DerStream getOptionalSubStream(int index) {
		DerStream result = null;
		try {
			byte[] data = readBytesAt(index);
			if (data != null) {
				result = new DerStream(data, tag);
			}
		} catch (CryptoException e) {
			if (e.getErrorCode() != 447) {
				throw e;
			}
		}
		return result;
	}

	/** Checks whether another element follows at the current position, without consuming it */
	protected final boolean hasMoreElements() {
		// The peek saves and restores position, length and tag, so the cursor is left untouched.
		// Outside indefinite mode, the element's contents must fit in the buffer; a truncated
		// header also gives false.
		boolean result = false;
		int pos = position;
		int le = length;
		int t = tag;
		try {
			if (position < limit) {
				readHeader();
				if (endOfContents) {
					result = false;
				} else {
					result = indefinite ? true
							: !(position + length - 1 >= buffer.length);
				}
			}
		} catch (CryptoException e) {
			if (e.getErrorCode() != 447) {
				throw e;
			}
		}
		position = pos;
		length = le;
		tag = t;
		return result;
	}

	/** Drop already parsed buffer content */
	final void discardConsumed() {
		// Keeps the unread bytes between position and limit and rebases position to zero, so
		// position 4 of limit 10 leaves 6 bytes.
		limit -= position;
		byte[] prev = buffer;
		buffer = new byte[limit];
		System.arraycopy(prev, position, buffer, 0, limit);
		position = 0;
	}

	final byte[] readElementBytes(int index) {
		seekElement(index);
		return readContents();
	}

	/**
	 * Afterwards the buffer holds only the contents of the element at position, so element indexes
	 * count its children; the seek cache is reset to match.
	 */
	final void unwrapContents() {
		readHeader();
		if (position + length > buffer.length) {
			throw new CryptoException(447,
					"No more data.");
		}
		byte[] unwrapped = new byte[length];
		System.arraycopy(buffer, position, unwrapped, 0, length);
		buffer = unwrapped;
		limit = length;
		parsedCount = 0;
		startPos = 0;
		position = 0;
	}

	final byte[] readBytesAt(int index) {
		byte[] result = null;
		try {
			seekElement(index);
			if (position < limit) {
				result = readContents();
			}
		} catch (CryptoException e) {
			if (e.getErrorCode() != 447) {
				throw e;
			}
		}
		return result;
	}

	/** Gets the next element of a constructed data block into a new DerStream
	  * object. Returns null if there are no more elements in the current
	  * data block. If the new DerStream holds a constructed data block, you
	  * can apply this method on it to retrieve all contained elements
	  */
	final DerStream readNextStream() {
		return hasMoreElements() ? new DerStream(readContents(), tag) : null;
	}

	/**
	 * Writes value under tag 10 in the fewest unsigned big-endian bytes, adding a zero byte in
	 * front when the top bit of the highest byte is set: 300 gives 01 2C, and 0x80000000 gives 00
	 * 80 00 00 00.
	 */
	final void writeLength(int value) {
		int len = 4;
		int v = (~0xffffff & value) >>> 24;
		boolean x = (v & 0x80) != 0;
		if (x) {
			len++;
		}
		while ((value & ~0x7fffff) == 0 && len > 1) {
			len--;
			value = value << 8;
		}
		try {
			writeTagAndLength(output, 10, len);
		} catch (IOException e) {
			throw new CryptoException(e);
		}
		if (x) {
			output.write(0x00);
			len--;
		}
		while (len > 0) {
			output.write((byte) ((value & 0xff000000) >>> 24));
			value = value << 8;
			len--;
		}
	}

	final int readInteger() {
		seekElement(0);
		return readIntegerValue();
	}

	final int readIntegerValue() {
		readHeader();
		// Longer contents are accepted only if the extra leading bytes are zero; the rest is
		// sign-extended from its first byte, so contents FF give -1.
		if (length > 4) {
			for (int k = 0; k < length - 4; k++) {
				if (readByte() != 0) {
					throw new CryptoException(446,
							"Error decoding.");
				}
			}
			length = 4;
		}
		if (position >= limit) {
			throw new CryptoException(447,
					"No more data.");
		}
		int result = ((buffer[position] & 0xff) & 0x80) != 0 ? -1 : 0;
		for (int k = 0; k < length; k++) {
			result = (result << 8) | readByte();
		}
		return result;
	}

	/**
	 * A definite length copies the contents and moves past them. For an indefinite length, it
	 * steps back over the two header bytes, rereads them and concatenates the contents of each
	 * nested element through a child stream; the child skips the closing end-of-contents pair and
	 * hands its position back here.
	 */
	final byte[] readContents() {
		byte[] result;
		readHeader();
		if (!constructed) {
			if (position + length > buffer.length) {
				throw new CryptoException(447,
						"No more data.");
			}
			result = new byte[length];
			System.arraycopy(buffer, position, result, 0, length);
			position += length;
		} else {
			if ((tag | 0x20) == 0) {
				throw new CryptoException(446,
						"Error decoding.");
			}
			position -= 2;
			readHeader();
			DerStream child = new DerStream(buffer, tag, this);
			child.position = position;
			if (!constructed) {
				child.limit = position + length;
			}
			ByteBuilder b = new ByteBuilder();
			while (!child.isAtEnd()) {
				byte[] data = child.readContents();
				b.append(data, data.length);
			}
			if (child.isAtEnd()) {
				if (child.indefinite) {
					child.position += 2;
				}
				if (child.parent != null) {
					child.parent.position = child.position;
				}
				result = b.toByteArray();
			} else {
				throw new CryptoException(446,
						"Error decoding.");
			}
		}
		return result;
	}

	/**
	 * Reads each subidentifier seven bits per byte until a byte without the top bit, storing them
	 * from slot 1; the first is then split by 40 into two arcs. 2A 86 48 gives 42, i.e. 1.2, then
	 * 6*128+72 = 840, so 1.2.840. Values past 32 bits and more than 254 subidentifiers are
	 * rejected.
	 */
	final String readOid() {
		int[] shortSlots = new int[255];
		readHeader();
		if (length == 0) {
			throw new CryptoException(446,
					"Error decoding.");
		}
		int remaining = length;
		int count = 1;
		while (remaining > 0) {
			int value = 0;
			int b;
			do {
				b = readByte();
				if ((0xfe000000 & value) != 0) {
					String msg = "Error decoding: subidentifier too loong.";
					throw new CryptoException(446, msg);
				}
				value = (value << 7) + (b & (byte) ~0x80);
				remaining--;
			} while ((b & 0x80) != 0);
			if (count == 255) {
				String msg = "Error decoding: MaxObjID value (255) has been reached.";
				throw new CryptoException(446, msg);
			}
			shortSlots[count] = value;
			count++;
		}
		int[] slots = new int[count];
		System.arraycopy(shortSlots, 0, slots, 0, count);
		int f0 = slots[1];
		slots[0] = f0 / 40;
		slots[1] = f0 % 40;
		StringBuffer s = new StringBuffer();
		int limit = slots.length;
		for (int k = 0; k < limit; k++) {
			s.append(slots[k] & 0xffffffffL);
			if (k < limit - 1) {
				s.append('.');
			}
		}
		return s.toString();
	}

	final void readNull() {
		readHeader();
		if (length != 0) {
			throw new CryptoException(446,
					"Error decoding: malformed NULL.");
		}
	}

	/**
	 * With tagNumber 0, the raw output is returned and prefixLength passes through as offset.
	 * Otherwise the indefinite form (tag, 0x80, contents, two zero bytes, offset prefixLength + 2)
	 * is used when useDefiniteLength is off or a nested slice forces it. In all other cases the
	 * result is tag, definite length and contents.
	 */
	final ByteSlice toEncoded() {
		ByteSlice x = new ByteSlice();
		try {
			if (tagNumber != 0) {
				ByteArrayOutputStream temp = new ByteArrayOutputStream();
				if (prefixLength > 0 || !useDefiniteLength) {
					temp.write(tagNumber);
					temp.write(0x80);
					x.offset = prefixLength + 2;
				} else {
					writeTagAndLength(temp, tagNumber, output.size());
				}
				temp.write(output.toByteArray());
				if (x.offset != 0) {
					temp.write(new byte[2]);
				}
				x.data = temp.toByteArray();
			} else {
				x.data = output.toByteArray();
				x.offset = prefixLength;
			}
		} catch (IOException e) {
			throw new CryptoException(e);
		}
		return x;
	}

	/**
	 * Uses short form below 128. Otherwise it writes 0x80 plus the number of significant length
	 * bytes, then those bytes big-endian, so 300 becomes 82 01 2C.
	 */
	static void writeTagAndLength(OutputStream output, int tag, int len)
			throws IOException {
		output.write(tag);
		if (len < 128) {
			output.write(len);
		} else {
			int i = 0;
			for (int k = 0; k < 4; k++) {
				if ((len >>> (8 * k)) != 0) {
					i = k + 1;
				}
			}
			output.write(i | 0x80);
			for (int k = i; k > 0; k--) {
				output.write((len >>> ((k * 8) - 8)) & 0xff);
			}
		}
	}
}
