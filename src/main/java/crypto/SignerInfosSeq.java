/*
 * Encodes a DER SET (tag 49) whose stages must all be KeyInfoEncoder instances.
 */
package crypto;

final class SignerInfosSeq extends StageChain
{
	// constructors
	public SignerInfosSeq()
	{
		this.tag = 49;
	}

	@Override
	final public void encodeValue( DerStream derStream )
	{
		DerStream dataStream = new DerStream();
		for ( int i0 = 0; i0 < this.stages.size(); i0++ )
		{
			// The first stage of any other type throws CryptoException 222. Nothing has been
			// appended to derStream at that point.
			if ( !( ((Object)this.stages.get(i0)) instanceof KeyInfoEncoder ) )
			{
				throw new CryptoException( 222, "Type validation error in SignerInfos." );
			}
			((KeyInfoEncoder)this.stages.get(i0)).encodeValue( dataStream );
		}
		dataStream.tagNumber = this.tag;
		derStream.appendData( dataStream.toEncoded() );
	}

	@Override
	final protected AsnValue createStage()
	{
		// Each call returns a fresh KeyInfoEncoder, the only stage type that encodeValue accepts.
		return new KeyInfoEncoder();
	}
}
