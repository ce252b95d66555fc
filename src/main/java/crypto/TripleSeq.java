/*
 * Decodes and encodes a DER SEQUENCE (tag 48) of three DerInteger children, read and written in
 * fixed order.
 */
package crypto;

final class TripleSeq extends AsnValue
{
	// fields
	DerInteger encapsulatedInfo = new DerInteger();
	DerInteger certificates = new DerInteger();
	DerInteger crls = new DerInteger();

	public TripleSeq()
	{
		this.tag = 48;
	}

	@Override
	protected final int decodeValue( byte[] derData, int index )
	{
		// Each child starts decoding at the index the previous one returned. If a child is
		// incomplete, the method stops and returns the index reached so far, and end-of-contents
		// is read only after all three are complete.
		int tableIndex = this.encapsulatedInfo.decodeAt( derData, index );
		if ( !this.encapsulatedInfo.complete )
		{
			return tableIndex;
		}
		tableIndex = this.certificates.decodeAt( derData, tableIndex );
		if ( !this.certificates.complete )
		{
			return tableIndex;
		}
		tableIndex = this.crls.decodeAt( derData, tableIndex );
		if ( !this.crls.complete )
		{
			return tableIndex;
		}
		return this.readEndOfContents( derData, tableIndex );
	}

	@Override
	final public void encodeValue( DerStream derStream )
	{
		// The three children are encoded into a local stream. That stream gets this sequence's
		// tag, and its encoded bytes are appended to derStream as one element.
		DerStream localDerStream = new DerStream();
		this.encapsulatedInfo.encodeValue( localDerStream );
		this.certificates.encodeValue( localDerStream );
		this.crls.encodeValue( localDerStream );
		localDerStream.tagNumber = this.tag;
		derStream.appendData( localDerStream.toEncoded() );
	}
}
