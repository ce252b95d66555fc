package crypto;

/**
 * Decodes a SEQUENCE (tag 48) whose content type picks the decoder for the [0] field, followed by
 * an optional SET (tag 49) of attributes.
 */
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
		// Only the two identifiers below select a decoder for the [0] field.
		int p = contentInfo.decodeHeader(buf, offset);
		if (contentInfo.valid) {
			if (contentInfo.contentType
					.equals("1.2.840.113549.1.12.10.1.2")) {
				p = cipherDecoder.decodeWith(buf, p, new DerSetValue());
				if (!contentInfo.valid) {
					return p;
				}
			} else if (contentInfo.contentType
					.equals("1.2.840.113549.1.12.10.1.3")) {
				p = cipherDecoder.decodeWith(buf, p, new ContentInfo());
				if (!contentInfo.valid) {
					return p;
				}
			} else {
				new CryptoException(224,
						"Unrecognized Content-Type object identifier "
								+ contentInfo.contentType);
			}
			// Presence of the attribute set is decided once, by peeking for tag 49, and the result
			// is reused on later calls.
			if (p < buf.length) {
				if (!presenceChecked) {
					int b = buf[p] & 0xff;
					if (b == 49) {
						dataDecoder.present = true;
					} else {
						dataDecoder.present = false;
					}
					presenceChecked = true;
				}
				if (dataDecoder.present) {
					p = dataDecoder.decodeAttributes(buf, p);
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
		if (dataDecoder.present) {
			// The tag is forced to 49 so the attributes are written back as a SET.
			dataDecoder.tag = 49;
			dataDecoder.encodeValue(t);
		}
		t.tagNumber = tag;
		s.writeEncoded(t.toEncoded());
	}
}
