/*
 * Decodes and encodes a DER SEQUENCE (tag 48) that holds a content-type object identifier followed
 * by an explicitly tagged [0] content element. Decoding moves on only while each part reports
 * complete, and returns the position it reached.
 */
package crypto;

final class ContentInfo extends AsnValue {

	MarkupDocument contentTypeElement;
	TaggedType contentElement;

	public ContentInfo() {
		this.contentTypeElement = new MarkupDocument();
		this.contentElement = new TaggedType((byte) 0); // [0]
		tag = 48;
	}

	@Override
	protected final int decodeValue(byte[] data, int pos) {
		pos = contentTypeElement.decodeAt(data, pos);
		if (contentTypeElement.complete) {

			// Only this content type has its [0] content decoded. For any other identifier,
			// decoding goes straight on to the end-of-contents read.
			if (contentTypeElement.oid.equals("1.2.840.113549.1.9.22.1")) {
				pos = contentElement.decodeWith(data, pos, new SimpleValue());
				if (!contentElement.complete) {
					return pos;
				}
			} else
			{
				new CryptoException(224, "Unrecognized Content-Type object identifier " + contentTypeElement.oid);
			}

			pos = readEndOfContents(data, pos);
		}
		return pos;
	}

	@Override
	public final void encodeValue(DerStream stream) {
		// The children are encoded into a scratch stream first, so the outer tag and length can be
		// written around their finished bytes.
		DerStream content = new DerStream();
		contentTypeElement.encodeValue(content);
		contentElement.encodeValue(content);
		content.tagNumber = tag;
		stream.appendData(content.toEncoded());
	}
}
