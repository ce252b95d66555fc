/*
 * Holds an ASN.1 OCTET STRING (universal tag 4) and writes its value under that tag.
 */
package crypto;

class OctetStringValue extends AsnValue {
	public OctetStringValue () {
		this.tag = 4;
	}

	@Override
	public void encodeValue (DerStream encoder) {
		encoder.writeOctets(value, tag);
	}
}
