/*
 * Explicitly tagged ASN.1 wrapper with tag 0xa0 around one inner AsnValue. Decoding reads its own
 * header and then the inner value, and encoding nests the inner encoding under the tag.
 */
package crypto;

final class TaggedType extends AsnValue {
	AsnValue next;
	@Override
	protected final int decodeValue(byte [] input, int offset) {
		// Consumes no bytes itself; the inner value is decoded separately.
		return offset;
	}
	public final int decodeWith(byte [] input, int offset, AsnValue nextValue) {		
		int foundat = super.decodeAt(input, offset);
		// An existing inner value is kept, so nextValue is used only when none is set yet.
		if (next==null){next = nextValue;}
		foundat = next.decodeAt(input, foundat);
		return ((next.complete) ? readEndOfContents(input, foundat) : foundat);
	}
	@Override
	public final int decodeAt(byte [] input, int offset) {
		// Once complete, further calls consume nothing; readEndOfContents runs only after the
		// inner value reports complete.
		if (complete){return offset;}
		int p = super.decodeAt(input, offset);
		if (next==null) {
			next = new AsnValue();
		}
		p = next.decodeAt(input, p);
		if (next.complete){
			p = readEndOfContents(input, p);
		}
		return p;
	}
	@Override
	public final void encodeValue(DerStream output) {
		DerStream nested = new DerStream();
		next.encodeValue(nested);
		nested.tagNumber = tag;
		ByteSlice encoded = nested.toEncoded();
		output.appendData(encoded);
	}
	public TaggedType(byte tagByte){tag = 0xa0;}
	public TaggedType(){tag = 0xa0;next = null;}
}
