package crypto;

/**
 * Constructed SEQUENCE of three encoded elements.
 * 
 */
final class CascadeCipher extends AsnValue {
	HashStage headerStage;
	RdnSetEncoder secondStage;
	ExtensionSequence thirdStage;

	/**
	 * Set up an empty sequence for decoding.
	 */
	public CascadeCipher() {
		headerStage = new HashStage();
		secondStage = new RdnSetEncoder();
		tag = 48; // SEQUENCE, constructed
		thirdStage = new ExtensionSequence();
	}

	/**
	 * Set up a sequence whose third element is built from the given value.
	 * 
	 * @param nextStages the value for the third element
	 */
	public CascadeCipher(CipherInit nextStages) {
		headerStage = new HashStage();
		secondStage = new RdnSetEncoder();
		tag = 48; // SEQUENCE, constructed
		thirdStage = new ExtensionSequence(nextStages);
	}

	/**
	 * Decode the three elements in turn, then the end of the contents.
	 * 
	 * @param data data to decode from
	 * @param index decode position
	 * 
	 * @return new position in the decoded data.
	 */
	@Override
	protected final int decodeValue(byte[] data, int index) {
		// Each element is decoded only once the previous one is complete; the returned index is
		// where decoding stopped.
		index = headerStage.decodeAt(data, index);
		if (headerStage.complete) {
			index = secondStage.decodeAt(data, index);
			if (secondStage.complete) {
				index = thirdStage.decodeAt(data, index);
				if (thirdStage.complete) {
					index = readEndOfContents(data, index);
				}
			}
		}
		return index;
	}

	/**
	 * Encodes the three elements as one sequence.
	 * 
	 * @param dataStream output buffer.
	 */
	@Override
	public final void encodeValue(DerStream dataStream) {
		// Elements are encoded into a separate stream first so the outer SEQUENCE tag and length
		// wrap all three, in this order.
		DerStream stage0 = new DerStream();
		headerStage.encodeValue(stage0);
		secondStage.encodeValue(stage0);
		thirdStage.encodeValue(stage0);
		stage0.tagNumber = tag;
		dataStream.appendData(stage0.toEncoded());
	}
}
