/*
 * Decodes and encodes a DER SEQUENCE (tag 48) of a HashStage followed by an ExtensionSequence.
 * Decoding reads the second element only after the first completes, then reads end-of-contents.
 * Encoding writes both elements into a scratch stream that is then wrapped with the tag.
 */
package crypto;

final class ElementSequence extends AsnValue {

	HashStage tagElement = new HashStage();
	ExtensionSequence contentElement = new ExtensionSequence();

	public ElementSequence() {
		tag = 48;
	}

	@Override
	protected final int decodeValue(byte[] data, int pos) {
		pos = tagElement.decodeAt(data, pos);
		if (tagElement.complete) {
			pos = contentElement.decodeAt(data, pos);
			if (contentElement.complete) {
				pos = readEndOfContents(data, pos);
			}
		}
		return pos;
	}

	@Override
	public final void encodeValue(DerStream stream) {
		DerStream seq = new DerStream();
		tagElement.encodeValue(seq);
		contentElement.encodeValue(seq);
		seq.tagNumber = tag;
		stream.appendData(seq.toEncoded());
	}
}
