package crypto;

/**
 * Implements two DER values as a sequence.
 */
class DerSimpleSequence extends AsnValue
{
	/**
	 * First element.
	 */
	PlaceholderBase versionElement = new PlaceholderBase();

	/**
	 * Second element.
	 */
	SetOfAttributes dataElement = new SetOfAttributes();

	
	/**
	 * Creates a new DerSimpleSequence object.
	 */
	public DerSimpleSequence()
	{
		tag = 48;
	}
	// end constructor


	/**
	 * Decodes encapsulated data at specified offset
	 * using the layout and contents of this object.
	 */
	@Override
	protected final int decodeValue(byte[] data, int start) {
		
		int offset = start;
		offset = versionElement.decodeAt(data, offset);
		
		// The data element is read only after the first is complete; otherwise decoding stops at
		// the offset reached.
		if (versionElement.complete) {				
		
			offset = dataElement.decodeAt(data, offset);
						
			if (dataElement.complete) {				
				offset = readEndOfContents(data, offset);
			}				
		}
		return offset;
	}
	// end decodeValue

	/**
	 * Encodes the elements of this object onto the specified stream,
	 * always with tag 48.
	 *
	 * @param encoder the stream onto which elements are to be encoded.
	 */
	@Override
	public final void encodeValue(DerStream encoder)
	{
		DerStream contentsEncoder = new DerStream();

		versionElement.encodeValue(contentsEncoder);

		dataElement.encodeValue(contentsEncoder);

		// Always 48, ignoring the tag field.
		contentsEncoder.tagNumber = 48;
		encoder.appendData(contentsEncoder.toEncoded());
	}
	// end encodeValue


}
// endClass
