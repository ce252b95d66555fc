/*
 * Encodes a DER SET, tag 49, of RDN entries. Each stage's value is encoded into a nested stream,
 * which is then tagged and appended to the caller's stream.
 */
package crypto;

final class RdnSetEncoder extends StageChain 
{
	
	
	public RdnSetEncoder() 
	{
		tag = 49;
	}
	@Override
	public final void encodeValue(DerStream stream) 
	{
		final DerStream content = new DerStream();
		
		for (int i = 0; i < stages.size(); i++) 
		{
			final Object child = stages.get(i);
			
			// A stage of any other type throws error 222 before anything is appended.
			if (child instanceof ParameterSequence) ((ParameterSequence) child).encodeValue(content);
			else throw new CryptoException(222, "Type validation error in RDNSequence.");
		}
		content.tagNumber = tag;
		stream.appendData(content.toEncoded());
	}
	@Override
	protected final AsnValue createStage() 
	{
		return new ParameterSequence();
	}
}
