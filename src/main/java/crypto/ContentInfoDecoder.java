/*
 * Decodes and re-encodes a SEQUENCE (tag 48) made of an identifier block, a [0]-tagged body and an
 * optional SET. The identifier decoded by contentInfo chooses the body type. The flag set during
 * decoding, recording whether the SET was present, decides whether encodeValue writes it.
 */
package crypto;

final class ContentInfoDecoder extends AsnValue {

	BlockSpec contentInfo = new BlockSpec();
	TaggedType cipherDecoder = new TaggedType((byte) 0);
	Pkcs12AttributeSet dataDecoder = new Pkcs12AttributeSet();
	private boolean presenceChecked = false;

	public ContentInfoDecoder() {
		tag = 48;
	}

	@Override
	protected final int decodeValue(byte[] buf, int offset) {
		// Each step returns the position it reached; if a part is still incomplete, the method
		// stops there and returns that position.
		int p = contentInfo.decodeAt(buf, offset);
		if (contentInfo.complete) {
			if (contentInfo.oid
					.equals("1.2.840.113549.1.12.10.1.2")) {
				p = cipherDecoder.decodeWith(buf, p, new DerSetValue());
				if (!cipherDecoder.complete) {
					return p;
				}
			} else if (contentInfo.oid
					.equals("1.2.840.113549.1.12.10.1.3")) {
				p = cipherDecoder.decodeWith(buf, p, new ContentInfo());
				if (!cipherDecoder.complete) {
					return p;
				}
			} else {
				new CryptoException(224,
						"Unrecognized Content-Type object identifier "
								+ contentInfo.oid);
			}
			if (p < buf.length) {
				// The presence test looks only at the next tag byte, 49 being a SET, and runs once
				// per decoder.
				if (!presenceChecked) {
					int b = buf[p] & 0xff;
					if (b == 49) {
						dataDecoder.defaultFlag = true;
					} else {
						dataDecoder.defaultFlag = false;
					}
					presenceChecked = true;
				}
				if (dataDecoder.defaultFlag) {
					p = dataDecoder.decodeAt(buf, p);
				}
			}
			p = readEndOfContents(buf, p);
		}
		return p;
	}

	@Override
	public final void encodeValue(DerStream s) {
		DerStream t = new DerStream();
		contentInfo.encodeValue(t);
		cipherDecoder.encodeValue(t);
		if (dataDecoder.defaultFlag) {
			dataDecoder.tag = 49;
			dataDecoder.encodeValue(t);
		}
		t.tagNumber = tag;
		s.writeEncoded(t.toEncoded());
	}
}
