package crypto;

/**
 * Implements a sequence of an optional element with context tag 160,
 * six mandatory elements, and optional elements with context tags
 * 161, 162 and 163.
 */
final class DerExtendedSequence extends AsnValue
{
	/**
	 * Optional element with context tag 160.
	 */
	TaggedType versionElement = new TaggedType((byte)0);

	/**
	 * First mandatory element.
	 */
	ChunkedDecoder algorithmElement = new ChunkedDecoder();

	/**
	 * Second mandatory element.
	 */
	ContextSequence paramsElement = new ContextSequence();

	/**
	 * Third mandatory element.
	 */
	CipherStage publicKeyElement = new CipherStage();

	/**
	 * Fourth mandatory element.
	 */
	DerPairSequence privateKeyElement = new DerPairSequence();

	/**
	 * Fifth mandatory element.
	 */
	CipherStage extraElement = new CipherStage();

	/**
	 * Sixth mandatory element.
	 */
	SubjectKeyInfo signatureElement = new SubjectKeyInfo();

	/**
	 * Optional element with context tag 161.
	 */
	NullableValue tag161Element = new NullableValue();

	/**
	 * Optional element with context tag 162.
	 */
	NullableValue tag162Element = new NullableValue();

	/**
	 * Optional element with context tag 163.
	 */
	NullableValue tag163Element = new NullableValue();

	/**
	 * Each flag records that the presence test for its tagged element has been made, so later
	 * calls with more data do not repeat the test at a new offset.
	 */
	private boolean tag161Seen = false;
	private boolean tag162Seen = false;
	private boolean tag163Seen = false;

	/**
	 * Creates a new DerExtendedSequence object.
	 */
	public DerExtendedSequence()
	{
		tag = 48;
		tag161Element.tag = 161;
		tag162Element.tag = 162;
		tag163Element.tag = 163;

		// The trailing elements count as absent until decoding sees their tags or a caller sets
		// the flag.
		tag161Element.defaultFlag = false;
		tag162Element.defaultFlag = false;
		tag163Element.defaultFlag = false;

		versionElement.next = new HashStage();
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

		// Empty remaining input returns the start offset unchanged.
		if (offset < data.length) {

			// Optional element with context tag 160.
			if ((data[offset] & 0xFF) == 0xA0) {

				// 0xA0 is 160, the constructed context tag [0].
				offset = versionElement.decodeAt(data, offset);
			}
			else {
				// Exclude.
				versionElement.defaultFlag = false;
			}
			// Mandatory elements are decoded in order; each nested test stops at the first
			// incomplete one and returns the offset it reached.
			offset = algorithmElement.decodeAt(data, offset);

			if (algorithmElement.complete) {

				offset = paramsElement.decodeAt(data, offset);

				if (paramsElement.complete) {

					offset = publicKeyElement.decodeAt(data, offset);

					if (publicKeyElement.complete) {

						offset = privateKeyElement.decodeAt(data, offset);

						if (privateKeyElement.complete) {

							offset = extraElement.decodeAt(data, offset);

							if (extraElement.complete) {

								offset = signatureElement.decodeAt(data, offset);

								if (signatureElement.complete) {

									// Read any unusual extra elements by type if present.
									if (!tag161Seen) {

										// If input ends before the tag byte, return without
										// setting the flag, so the test runs again on the next
										// call.
										if (offset >= data.length)
											return offset;
										// 0xA1, 0xA2 and 0xA3 are 161, 162 and 163; each is tested
										// only after the one before it has been consumed.
										if ((data[offset] & 0xFF) == 0xA1)
											tag161Element.defaultFlag = true;
										tag161Seen = true;
									}
									if (tag161Element.defaultFlag)
										offset = tag161Element.decodeAt(data, offset);

									if (!tag162Seen) {

										if (offset >= data.length)
											return offset;
										if ((data[offset] & 0xFF) == 0xA2)
											tag162Element.defaultFlag = true;
										tag162Seen = true;
									}
									if (tag162Element.defaultFlag)
										offset = tag162Element.decodeAt(data, offset);

									if (!tag163Seen) {

										if (offset >= data.length)
											return offset;
										if ((data[offset] & 0xFF) == 0xA3)
											tag163Element.defaultFlag = true;
										tag163Seen = true;
									}
									if (tag163Element.defaultFlag)
										offset = tag163Element.decodeAt(data, offset);

									// Reached only when all six mandatory elements are complete.
									offset = readEndOfContents(data, offset);
								}
							}
						}
					}
				}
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
		// Elements are written in decoding order, and the [0] element only when present.
		if (versionElement.defaultFlag)
			versionElement.encodeValue(contentsEncoder);
		algorithmElement.encodeValue(contentsEncoder);
		paramsElement.encodeValue(contentsEncoder);
		publicKeyElement.encodeValue(contentsEncoder);
		privateKeyElement.encodeValue(contentsEncoder);
		extraElement.encodeValue(contentsEncoder);
		signatureElement.encodeValue(contentsEncoder);

		// Pass encoded content to base.
		contentsEncoder.tagNumber = tag;

		// Each tag is set again before writing, so the output uses 161, 162 and 163 whatever the
		// field holds.
		if (tag161Element.defaultFlag) {

			tag161Element.tag = 161;
			tag161Element.encodeValue(contentsEncoder);
		}

		if (tag162Element.defaultFlag) {

			tag162Element.tag = 162;
			tag162Element.encodeValue(contentsEncoder);
		}

		if (tag163Element.defaultFlag) {

			tag163Element.tag = 163;
			tag163Element.encodeValue(contentsEncoder);
		}

		// The trailing elements share the same contents, so they are wrapped together with the
		// rest.
		encoder.appendData(contentsEncoder.toEncoded());
	}
	// end encodeValue

}
// endClass
