package crypto;

/**
 * Implements a SEQUENCE of three elements followed by an optional element
 * with context tag 160.  The optional element is only looked for when the
 * sequence does not end after the third element.
 */
final class DerOptionalTaggedSequence extends AsnValue
{
	/**
	 * First element in sequence.
	 */
	HashStage prefixElement = new HashStage();

	/**
	 * Second element in sequence.
	 */
	EmptySeq innerElement = new EmptySeq();

	/**
	 * Third element in sequence.
	 */
	DerSubElement subElement = new DerSubElement();

	/**
	 * Tagged optional element.
	 */
	AttributeSet2 taggedElement = new AttributeSet2();

	/**
	 * Whether taggedElement has been processed.
	 */
	private boolean taggedSeen = false;

	/**
	 * Creates a new DerOptionalTaggedSequence with output tag 48.
	 */
	public DerOptionalTaggedSequence()
	{
		tag = 48;

		// The optional element is absent until its tag is found.
		taggedElement.defaultFlag = false;
		// 160 is 0xA0, the constructed context tag [0]; it is set again before each write.
		taggedElement.tag = 160;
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
		// dataEnd marks the end of this sequence's contents; reaching it after the third element
		// means the optional element is absent.
		int dataEnd = offset + this.length;

		// Begin with sequence.
		offset = prefixElement.decodeAt(data, offset);

		if (prefixElement.complete) {

			offset = innerElement.decodeAt(data, offset);

			if (innerElement.complete) {

				offset = subElement.decodeAt(data, offset);

				if (subElement.complete) {

					// Only an exact end of contents skips the tag test; otherwise control falls
					// through to look for tag 160.
					if (offset == dataEnd) {

						offset = readEndOfContents(data, offset);
						return offset;
					}
				} // endIf
				else
					return offset;

			} // endIf
			else
				return offset;

			// The presence test runs once; with no byte left it returns and tests again on a later
			// call.
			if (!taggedSeen) {

				if (offset >= data.length)
					return offset;

				// If tag 160 is present, we have a tagged element.
				if ((data[offset] & 0xFF) == 160)
					this.taggedElement.defaultFlag = true;

				taggedSeen = true;
			}

			// Try to get the tagged element if 0xA0 tag present.
			if (this.taggedElement.defaultFlag)
				offset = this.taggedElement.decodeAt(data, offset);

			// Reached whether or not the tagged element was present.
			offset = readEndOfContents(data, offset);

		} // endIf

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
		prefixElement.encodeValue(contentsEncoder);
		innerElement.encodeValue(contentsEncoder);
		subElement.encodeValue(contentsEncoder);

		// When absent, the tagged element adds no bytes.
		if (this.taggedElement.defaultFlag) {

			this.taggedElement.tag = 160;
			this.taggedElement.encodeValue(contentsEncoder);
		}

		// Pass encoded content to base.
		contentsEncoder.tagNumber = tag;
		encoder.appendData(contentsEncoder.toEncoded());
	}
	// end encodeValue

}
// endClass
