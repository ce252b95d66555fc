/*
 * Writes the inherited value bytes through writeOctets under tag 2 (INTEGER).
 */
package crypto;

class IntegerElement extends AsnValue {

	public IntegerElement() {
		tag = 2;
	}

	@Override
	public final void encodeValue(DerStream stream) {
		stream.writeOctets(value, tag);
	}
}
