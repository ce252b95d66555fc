/*
 * Holds a DER INTEGER (tag 2) as an int; onComplete rejects contents over four bytes and
 * sign-extends the rest, so FF 7F becomes -129.
 */
package crypto;

class DerInteger extends AsnValue {

	int value2;

	public DerInteger() {
		tag = 2;
	}

	@Override
	protected final void onComplete() {
		if (length > 4) {
			throw new CryptoException(446,
					"Error decoding.");
		}
		value2 = (value[0] & 0x80) != 0 ? -1 : 0;
		for (int k = 0; k < length; k++) {
			value2 = (value2 << 8) | (value[k] & 0xff);
		}
	}

	@Override
	public final void encodeValue(DerStream s) {
		s.writeInteger(value2, tag);
	}
}
