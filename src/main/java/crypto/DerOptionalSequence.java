package crypto;

/**
 * Implements a SEQUENCE of a first element, an optional element with
 * tag 1, and a mandatory body element.
 */
final class DerOptionalSequence extends AsnValue
{
	/**
	 * First element of the sequence.
	 */
	ObjectIdentifier decodeOptionalElements = new ObjectIdentifier();

	/**
	 * Element optionally written into sequence.
	 */
	AsnValue optionalElement = new AsnValue();

	/**
	 * Mandatory element written as a body into sequence.
	 */
	OctetStringValue bodyElement = new OctetStringValue();

	/**
	 * Set once the presence of the optional element is decided, so a later call with more data
	 * does not test the tag again at a different offset.
	 */
	private boolean optionalChecked = false;

	/**
	 * Creates a new DerOptionalSequence with output tag 48.
	 */
	public DerOptionalSequence()
	{
		// 48 is 0x30, the DER tag for a constructed SEQUENCE.
		tag = 48;
		optionalElement.tag = 1;
	}
	// end constructor

	/**
	 * Decodes encapsulated data at specified offset
	 * using the layout and contents of this object.
	 */
	@Override
	protected final int decodeValue(byte[] data, int start)
	{
		int offset = start;

		// Begin with sequence.
		offset = decodeOptionalElements.decodeAt(data, offset);

		if (decodeOptionalElements.complete) {

			// The tag test runs only once; the flag keeps its result for later calls.
			if (!optionalChecked) {

				// No more data yet; check again on the next call.
				if (offset >= data.length)
					return offset;

				// Check for current element tag. If it matches, we have
				// an optional element. Else, there is none.
				if ((data[offset] & 0xFF) == 1)
					this.optionalElement.defaultFlag = true;

				// Else, there is no optional element.
				else
					this.optionalElement.defaultFlag = false;

				optionalChecked = true;
			}

			if (this.optionalElement.defaultFlag) {

				offset = this.optionalElement.decodeAt(data, offset);
			}
			// The body is mandatory and is decoded whether or not the optional element was found.
			offset = bodyElement.decodeAt(data, offset);

			if (bodyElement.complete) {

				// Finish at the end of the sequence's contents.
				offset = readEndOfContents(data, offset);
			}
		} // endIf objectIdentifier.

		return offset;
	}
	// end decodeValue

	/**
	 * Encodes the elements of this object onto the specified stream.
	 *
	 * @param encoder the stream onto which elements are to be encoded.
	 */
	@Override
	public final void encodeValue(DerStream encoder)
	{
		DerStream contentsEncoder = new DerStream();
		decodeOptionalElements.encodeValue(contentsEncoder);

		// Written only when decoding found tag 1 or a caller set defaultFlag; when absent it adds
		// no bytes.
		if (optionalElement.defaultFlag) {

			optionalElement.encodeValue(contentsEncoder);
		}
		bodyElement.encodeValue(contentsEncoder);

		// Pass encoded content to base.
		contentsEncoder.tagNumber = tag;
		// The contents are wrapped under the sequence tag before being appended.
		encoder.appendData(contentsEncoder.toEncoded());
	}
	// end encodeValue

}
// endClass
