/*
 * Encodes and decodes a DER SEQUENCE, tag 48, holding an OctetStringValue followed by a
 * DerInteger.
 */
package crypto;


final class SequenceEncoder extends AsnValue 
{
	OctetStringValue header;
	DerInteger content;
	
	public SequenceEncoder() 
	{
		header = new OctetStringValue();
		content = new DerInteger();
		tag = 48;
	}
	@Override
	protected final int decodeValue(byte[] block, int tail) 
	{
		// Decoding stops after any part that is not complete and returns the offset reached. The
		// end-of-contents is read only after both parts are done.
		int parsed = header.decodeAt(block, tail);
		if (header.complete) 
		{
			parsed = content.decodeAt(block, parsed);
			if (content.complete) 
			{
				parsed = readEndOfContents(block, parsed);
			}
		}
		
		return parsed;
	}
	@Override
	public final void encodeValue(DerStream stream) 
	{
		final DerStream content = new DerStream();
		
		header.encodeValue(content);
		this.content.encodeValue(content);
		content.tagNumber = tag;
		stream.appendData(content.toEncoded());
	}
}
