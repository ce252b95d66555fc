package crypto;

/**
 * Special class used for encoding Abstract Syntax Notation
 * (ASN) values as a sequence. 
 * 
 * This class defines an object that can serve as the parent
 * to other ASN objects.
 */
final class AsnSequence extends AsnValue {
	/**
	 * A reference to the first element within the sequence.
	 */
	IntegerElement v1 = new IntegerElement();

	/**
	 * A reference to the second element within the sequence.
	 */
	IntegerElement v2 = new IntegerElement();

	/**
	 * A reference to the third element within the sequence.
	 */
	IntegerElement v3 = new IntegerElement();

	/**
	 * Creates an instance of an ASN sequence object.
	 */
	public AsnSequence()
	{
		// 0x30 is the constructed SEQUENCE tag.
		tag = 0x30;
	}

	/**
	 * Override; analyzes the content block of the data.
	 */
	@Override
	protected final int decodeValue(byte[] data, int idx)
	{
		// Elements decode in order, each only after the one before it completes. On partial data
		// the returned index marks where decoding stopped. A later call with more data resumes
		// there, since completed elements skip themselves.
		idx = v1.decodeAt(data, idx);
		if (v1.complete) {
			idx = v2.decodeAt(data, idx);
			if (v2.complete) {
				idx = v3.decodeAt(data, idx);
				if (v3.complete) idx = readEndOfContents(data, idx);
			}
		}
		return idx;
	}

	/**
	 * Override; encodes the value data to a stream of data.
	 */
	@Override
	public final void encodeValue(DerStream stream)
	{
		DerStream values = new DerStream();
		v1.encodeValue(values);
		v2.encodeValue(values);
		v3.encodeValue(values);
		// tag with the sequence identifier and write out the contents
		values.tagNumber = tag;
		stream.writeEncoded(values.toEncoded());
	}
}
