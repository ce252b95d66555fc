package crypto;

/**
 * The base class to Abstract Syntax Notation (ASN) values.
 * 
 * This class is used for certain cryptographic functions.
 */
class AsnValue {
	/**
	 * The value tag for this object.
	 */
	int tag = 5;

	/**
	 * The value data for this object.
	 */
	byte[] value = new byte[0];

	/**
	 * The value flag for this object.
	 */
	boolean defaultFlag = true;

	/**
	 * Whether the decoded tag must match this object's tag.
	 */
	boolean strict = true;

	/**
	 * The value completion flag for this object.
	 */
	boolean complete = false;

	/**
	 * The header length counter for this object.
	 */
	int headerLength = 0;

	/**
	 * The tag read from the current header.
	 */
	int lengthTag = 0;

	/**
	 * The current length of the data.
	 */
	int length = 0;

	/**
	 * The indefinite length flag.
	 */
	boolean indefinite = false;

	/**
	 * The length-read flag for this object.
	 */
	boolean lengthRead = false;

	/*
	 * Analyzes the content block of the data.
	 */
	protected int decodeValue(byte[] data, int idx) {
		// Check for indefinite data
		if (indefinite) {
			throw new CryptoException(702, "Not implemented.");
		}
		// If we can decode the block in one pass, do so
		if (lengthRead && length + idx <= data.length) {
			value = Base64Codec.copyRange(data, idx, length);
			idx += length;
			complete = true;
			idx = readEndOfContents(data, idx);
		}
		return idx;
	}

	/**
	 * Callback when this value is completed.
	 */
	protected void onComplete() { }

	/**
	 * Encodes the value data to a stream of data.
	 */
	public void encodeValue(DerStream stream) { stream.writeOctets(value, tag); }

	/*
	 * Decodes the value data.
	 */
	public final void decode(byte[] data) {
		decodeAt(data, 0);
		// An incomplete value here means the input ended early.
		if (!complete) throw new CryptoException(447, "No more data.");
	}

	/*
	 * Decodes the encoded value data.
	 */
	public int decodeAt(byte[] data, int idx) {
		if (!complete) {
			if (!lengthRead) {
				// Check for a defined length
				idx = readHeader(data, idx);
				// The header is incomplete and nothing was consumed.
				if (!lengthRead) return idx;
				// A zero definite length completes the value without decoding, leaving value as it
				// was.
				if (!indefinite && length == 0) {
					complete = true;
					return idx;
				}
				else if (strict) {
					// Masking 0x20 ignores the constructed bit, so a found tag of 0x24 matches an
					// expected 0x04.
					if ((lengthTag & ~0x20) != (tag & ~0x20)) {
						throw new CryptoException
							(222, "ASN type mismatch. Expected: " + tag
							+ " Found: " + lengthTag);
					}
				}
			}
			// Decode the data
			idx = decodeValue(data, idx);
			// Object-specific read handler
			if (complete) onComplete();
		}
		return idx;
	}

	/*
	 * Decodes the value header.
	 */
	public final int readHeader(byte[] data, int idx) {
		// Cancel if we don't have enough data
		if (data.length - idx < 2) return idx;
		// Read two-byte header
		lengthTag = (int) (data[idx++] & 0xFF);
		// Reject high-tag-number forms
		if ((lengthTag & 0x1F) == 0x1F) {
			throw new CryptoException(305, "Unsupported version.");
		}
		int cdt = (int) (data[idx++] & 0xFF);
		// A 0x00 0x00 header completes at once without setting lengthRead.
		complete = (lengthTag & ~0x20) == 0 && (cdt & ~0x20) == 0;
		if (complete) return idx;
		int count = 2;
		// In the long form the low seven bits give the number of length bytes, and 0x80 alone
		// means indefinite length.
		if ((cdt & 0x80) > 0) {
			cdt = (int) (cdt & ~0x80);
			indefinite = (byte) cdt == 0;
			if (indefinite) {
				lengthRead = true;
				return idx;
			}
			if (cdt > 4) {
				throw new CryptoException
					(446, "Error decoding.");
			}
			length = 0;
			// Cancel if we don't have enough data
			if (idx + cdt > data.length) return idx - 2;
			// Read multi-byte length
			for (int i = 0; i < cdt; i++) {
				// Big-endian: 0x82 0x01 0x2C gives length 300 and headerLength 4.
				length = (length << 8)
					| (int) (data[idx++] & 0xFF);
				count++;
			}
		}
		else length = cdt;
		// Finished reading the header
		lengthRead = true;
		headerLength = count;
		return idx;
	}

	/**
	 * Returns this object as an array of bytes.
	 */
	public final byte[] toBytes() {
		DerStream stream = new DerStream();
		encodeValue(stream);
		return stream.toEncoded().data;
	}

	/**
	 * Reads the end of contents for this object.
	 */
	public final int readEndOfContents(byte[] data, int idx) {
		// Read the end-of-content markers if we have them
		if (indefinite) {
			// Indefinite content ends with two zero bytes. If they are not yet present, the value
			// stays incomplete.
			if (idx + 1 >= data.length) return idx;
			else if ((int)(data[idx] & 0xFF) != 0 ||
					(int)(data[idx+1] & 0xFF) != 0) {
				throw new CryptoException
					(446, "Error decoding.");
			}
			idx += 2;
		}
		// Finished reading the end of contents
		complete = true;
		return idx;
	}

	/*
	 * Adopts the type of the current header.
	 */
	public final void adoptTag() {
		// Later encoding then uses the tag actually read.
		tag = lengthTag;
	}
}
