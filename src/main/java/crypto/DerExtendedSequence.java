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
	TaggedType versionTag = new TaggedType((byte)0);

	/**
	 * First mandatory element.
	 */
	ChunkedDecoder serialNumber = new ChunkedDecoder();

	/**
	 * Second mandatory element.
	 */
	ContextSequence signature = new ContextSequence();

	/**
	 * Third mandatory element.
	 */
	CipherStage issuer = new CipherStage();

	/**
	 * Fourth mandatory element.
	 */
	DerPairSequence validity = new DerPairSequence();

	/**
	 * Fifth mandatory element.
	 */
	CipherStage subject = new CipherStage();

	/**
	 * Sixth mandatory element.
	 */
	SubjectKeyInfo subjectPublicKeyInfo = new SubjectKeyInfo();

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
	NullableValue extensions = new NullableValue();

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
		extensions.tag = 163;

		// The trailing elements count as absent until decoding sees their tags or a caller sets
		// the flag.
		tag161Element.defaultFlag = false;
		tag162Element.defaultFlag = false;
		extensions.defaultFlag = false;

		versionTag.next = new HashStage();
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
				offset = versionTag.decodeAt(data, offset);
			}
			else {
				// Exclude.
				versionTag.defaultFlag = false;
			}
			// Mandatory elements are decoded in order; each nested test stops at the first
			// incomplete one and returns the offset it reached.
			offset = serialNumber.decodeAt(data, offset);

			if (serialNumber.complete) {

				offset = signature.decodeAt(data, offset);

				if (signature.complete) {

					offset = issuer.decodeAt(data, offset);

					if (issuer.complete) {

						offset = validity.decodeAt(data, offset);

						if (validity.complete) {

							offset = subject.decodeAt(data, offset);

							if (subject.complete) {

								offset = subjectPublicKeyInfo.decodeAt(data, offset);

								if (subjectPublicKeyInfo.complete) {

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
											extensions.defaultFlag = true;
										tag163Seen = true;
									}
									if (extensions.defaultFlag)
										offset = extensions.decodeAt(data, offset);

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
		if (versionTag.defaultFlag)
			versionTag.encodeValue(contentsEncoder);
		serialNumber.encodeValue(contentsEncoder);
		signature.encodeValue(contentsEncoder);
		issuer.encodeValue(contentsEncoder);
		validity.encodeValue(contentsEncoder);
		subject.encodeValue(contentsEncoder);
		subjectPublicKeyInfo.encodeValue(contentsEncoder);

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

		if (extensions.defaultFlag) {

			extensions.tag = 163;
			extensions.encodeValue(contentsEncoder);
		}

		// The trailing elements share the same contents, so they are wrapped together with the
		// rest.
		encoder.appendData(contentsEncoder.toEncoded());
	}
	// end encodeValue

}
// endClass
