/*
 * Encodes and decodes an ASN.1 SEQUENCE (tag 48) as a head part followed by a body part.
 */
package crypto;

class SequenceValue extends AsnValue {
	//A sequence is decoded as a head value followed by a body value.
	ContextSequence head = new ContextSequence();
	ChainTail body = new ChainTail();

	public SequenceValue () {
		this.tag = 48;
	}

	@Override
	protected final int decodeValue (byte[] encoded, int offset) {
		// The body is read only once the head is complete, and end-of-contents only once the body
		// is; the offset reached so far is returned.
		offset = head.decodeAt(encoded, offset);
		if (head.complete) {
			offset = body.decodeAt(encoded, offset);
			if (body.complete) {
				offset = readEndOfContents(encoded, offset);
			}
		}
		return(offset);
	}

	@Override
	public final void encodeValue (DerStream encoder) {
		DerStream temp = new DerStream();
		head.encodeValue(temp);
		body.encodeValue(temp);
		temp.tagNumber = this.tag;
		encoder.writeEncoded(temp.toEncoded());
	}
}
