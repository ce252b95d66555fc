/*
 * Encodes a SEQUENCE OF ContentInfo: encodeValue writes every stage, which must be a ContentInfo2
 * or error 222 is thrown, into a buffer tagged 48 (0x30, SEQUENCE); createStage supplies
 * ContentInfo2 elements.
 */
package crypto;

// ContentInfos ::= SEQUENCE OF ContentInfo

final class ContentInfoList extends StageChain
{
	public ContentInfoList()
	{
		this.tag = 48;
	}


	@Override
	public final void encodeValue(DerStream stream)
	{
		DerStream stream2 = new DerStream();

		for (int i = 0; i < this.stages.size(); i++)
		{
			if (!(this.stages.get(i) instanceof ContentInfo2))
			{
				throw new CryptoException(222, "Type validation error in ContentInfos.");
			}
			
			((ContentInfo2)this.stages.get(i)).encodeValue(stream2);
		}

		stream2.tagNumber = this.tag;
		stream.appendData(stream2.toEncoded());
	}


	@Override
	protected final AsnValue createStage()
	{
		return new ContentInfo2();
	}
}
