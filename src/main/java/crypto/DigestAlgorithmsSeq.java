/*
 * Decodes and encodes a DER SEQUENCE (tag 48) of two IntegerElement children in fixed order.
 */
package crypto;

final class DigestAlgorithmsSeq extends AsnValue
{
	// fields
	IntegerElement digestAlgorithms = new IntegerElement();
	IntegerElement contentInfo = new IntegerElement();

	public DigestAlgorithmsSeq()
	{
		this.tag = 48;
	}

	@Override
	protected final int decodeValue( byte[] derData, int index )
	{
		// If a child is not complete, the method returns the index reached so far. End-of-contents
		// is read only after both children have been decoded.
		int itemIndex = this.digestAlgorithms.decodeAt( derData, index );
		if ( !this.digestAlgorithms.complete )
		{
			return itemIndex;
		}
		int contentIndex = this.contentInfo.decodeAt( derData, itemIndex );
		if ( !this.contentInfo.complete )
		{
			return contentIndex;
		}
		return this.readEndOfContents( derData, contentIndex );
	}

	@Override
	final public void encodeValue( DerStream derStream )
	{
		// The children are encoded into a temporary stream, which is then wrapped under this tag
		// and appended in one piece.
		DerStream dataStream = new DerStream();
		this.digestAlgorithms.encodeValue( dataStream );
		this.contentInfo.encodeValue( dataStream );
		dataStream.tagNumber = this.tag;
		derStream.appendData( dataStream.toEncoded() );
	}
}
