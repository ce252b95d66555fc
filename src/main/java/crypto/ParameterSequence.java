/*
 * Decodes and encodes a DER SEQUENCE (tag 48) of four elements in fixed order: HashStage,
 * TwoStageChain, ExtendedValue, ValueSet. Decoding moves pos through them in turn and stops at the
 * first one not complete, returning the position it reached. End-of-contents is read only after
 * all four finish. Encoding writes the same order into a scratch stream that is then wrapped with
 * the tag.
 */
package crypto;

final class ParameterSequence extends AsnValue {

	HashStage tagElement;
	TwoStageChain lengthElement;
	ExtendedValue valueElement;
	ValueSet endElement;

	public ParameterSequence() {
		this.tagElement = new HashStage();
		this.lengthElement = new TwoStageChain();
		this.valueElement = new ExtendedValue();
		this.endElement = new ValueSet();
		tag = 48;
	}

	@Override
	protected final int decodeValue(byte[] data, int pos) {
		pos = tagElement.decodeAt(data, pos);
		if (tagElement.complete) {
			pos = lengthElement.decodeAt(data, pos);
			if (lengthElement.complete) {
				pos = valueElement.decodeAt(data, pos);
				if (valueElement.complete) {
					pos = endElement.decodeAt(data, pos);
					if (endElement.complete) {
						pos = readEndOfContents(data, pos);
					}
				}
			}
		}
		return pos;
	}

	@Override
	public final void encodeValue(DerStream stream) {
		DerStream seq = new DerStream();
		tagElement.encodeValue(seq);
		lengthElement.encodeValue(seq);
		valueElement.encodeValue(seq);
		endElement.encodeValue(seq);
		seq.tagNumber = tag;
		stream.appendData(seq.toEncoded());
	}
}
