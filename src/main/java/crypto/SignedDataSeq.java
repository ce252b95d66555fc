/*
 * Decodes and encodes a DER SEQUENCE of six children in fixed order. The fourth child, tagged 160,
 * and the fifth, tagged 161, are optional, and whether each is present is decided from the next
 * tag byte. decodeValue stops and returns the current index whenever a required child is
 * incomplete or the data runs out before an optional tag. The signedFound and unsignedFound flags
 * record each presence decision, so it is made only once per object.
 */
package crypto;

final class SignedDataSeq extends AsnValue
{
	// fields and properties
	HashStage header = new HashStage();
	DigestAlgorithmIdentifiers attributes = new DigestAlgorithmIdentifiers();
	ContentInfo2 extensions = new ContentInfo2();
	ExtendedCertificateSet signedAttrs = new ExtendedCertificateSet();
	NullableValue unsignedAttrs = new NullableValue();
	SignerInfosSeq signerInfos = new SignerInfosSeq();

	private boolean signedFound = false;
	private boolean unsignedFound = false;

	// constructors
	public SignedDataSeq()
	{
		this.tag = 48;
		this.signedAttrs.tag = 160;
		this.unsignedAttrs.defaultFlag = false;
	}

	public SignedDataSeq( CipherInit cipherInit )
	{
		// This constructor replaces the default ContentInfo2 made by the field initializer with
		// one built from cipherInit.
		this.extensions = new ContentInfo2(cipherInit);
		this.tag = 48;
		this.signedAttrs.tag = 160;
		this.unsignedAttrs.defaultFlag = false;
	}

	// methods
	/**
	 * Decodes the Sequence header and content from stream.
	 */
	@Override
	protected final int decodeValue( byte[] derData, int index )
	{
		byte itemTag = 0;
		int valueStart = this.header.decodeAt( derData, index );
		if ( !this.header.complete )
		{
			return valueStart;
		}
		int contentStart = this.attributes.decodeAt( derData, valueStart );
		if ( !this.attributes.complete )
		{
			return contentStart;
		}
		int currentIndex = this.extensions.decodeAt( derData, contentStart );
		if ( !this.extensions.complete )
		{
			return currentIndex;
		}
		// -96 is the signed byte form of 160, the tag given to signedAttrs. Matching that byte
		// marks the optional element as present.
		if ( !this.signedFound )
		{
			// When no byte is left to inspect, the method returns without deciding, so a later
			// call with more data can still check for the tag.
			if ( currentIndex >= derData.length )
			{
				return currentIndex;
			}
			if ( derData[currentIndex] == -96 )
			{
				itemTag = -96;
			}
			if ( itemTag != -96 )
			{
				this.signedAttrs.defaultFlag = false;
			}
			else
			{
				this.signedAttrs.defaultFlag = true;
			}
			this.signedFound = true;
		}
		byte multipartFlag = 0;
		if ( this.signedAttrs.defaultFlag )
		{
			currentIndex = this.signedAttrs.decodeAt( derData, currentIndex );
		}
		// The same check is made for unsignedAttrs, using -95, which is the signed form of 161.
		if ( !this.unsignedFound )
		{
			if ( currentIndex >= derData.length )
			{
				return currentIndex;
			}
			if ( derData[currentIndex] == -95 )
			{
				multipartFlag = -95;
			}
			if ( multipartFlag != -95 )
			{
				this.unsignedAttrs.defaultFlag = false;
			}
			else
			{
				this.unsignedAttrs.defaultFlag = true;
			}
			this.unsignedFound = true;
		}
		if ( this.unsignedAttrs.defaultFlag )
		{
			currentIndex = this.unsignedAttrs.decodeAt( derData, currentIndex );
		}
		currentIndex = this.signerInfos.decodeAt( derData, currentIndex );
		if ( !this.signerInfos.complete )
		{
			return currentIndex;
		}
		return this.readEndOfContents( derData, currentIndex );
	}

	@Override
	final public void encodeValue( DerStream derStream )
	{
		DerStream dataStream = new DerStream();
		// Every encode forces value2 to 1, replacing any decoded value.
		this.header.value2 = 1;
		this.header.encodeValue( dataStream );
		this.attributes.encodeValue( dataStream );
		this.extensions.encodeValue( dataStream );
		// Optional elements are written only when their flag is set, and their tags are reset to
		// 160 and 161 first.
		if ( this.signedAttrs.defaultFlag )
		{
			this.signedAttrs.tag = 160;
			this.signedAttrs.encodeValue( dataStream );
		}
		if ( this.unsignedAttrs.defaultFlag )
		{
			this.unsignedAttrs.tag = 161;
			this.unsignedAttrs.encodeValue( dataStream );
		}
		this.signerInfos.encodeValue( dataStream );
		dataStream.tagNumber = this.tag;
		derStream.appendData( dataStream.toEncoded() );
	}
}
