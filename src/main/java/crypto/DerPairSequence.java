package crypto;

/**
 * Implements a two element sequence.
 */
final class DerPairSequence extends AsnValue
{
	/**
	 * First element of the pair.
	 */
	Utf8StringAttribute firstElement
	 = new Utf8StringAttribute();

	/**
	 * Second element of the pair.
	 */
	Utf8StringAttribute secondElement
	 = new Utf8StringAttribute();

	/**
	 * Creates a new DerPairSequence.
	 */
	public DerPairSequence()
	{
		// 48 is 0x30, the DER tag for a constructed SEQUENCE.
		tag = 48;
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
		offset = firstElement.decodeAt(data, offset);

		// The second element is read only once the first is complete; otherwise the offset reached
		// so far is returned.
		if (firstElement.complete) {

			offset = secondElement.decodeAt(data, offset);

			if (secondElement.complete) {

				offset = readEndOfContents(data, offset);
			}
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
		// Written in the same order as they are decoded.
		firstElement.encodeValue(contentsEncoder);
		secondElement.encodeValue(contentsEncoder);

		// Pass encoded content to base.
		contentsEncoder.tagNumber = tag;
		encoder.appendData(contentsEncoder.toEncoded());
	}
	// end encodeValue

}
// endClass
