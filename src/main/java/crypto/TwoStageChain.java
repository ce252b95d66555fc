/*
 * ASN.1 SEQUENCE (tag 0x30) of a cipher stage followed by a chunked decoder, decoded and encoded
 * in that order.
 */
package crypto;

final class TwoStageChain extends AsnValue
{
	CipherStage cipher = new CipherStage();
	ChunkedDecoder decoder = new ChunkedDecoder();
	
	public TwoStageChain()
	{
		tag = 0x30;
	}

	@Override protected final int decodeValue(byte[] source, int offset)
	{
		offset = cipher.decodeAt(source, offset);
		
		if(cipher.complete)
		{
			// The decoder is read only once the cipher field is complete; otherwise the partial
			// offset is returned.
			offset = decoder.decodeAt(source, offset);
			
			if(decoder.complete)
				offset = readEndOfContents(source, offset);
		}
		
		return offset;
	}
	
	@Override public final void encodeValue(DerStream output)
	{
		DerStream data = new DerStream();
		cipher.encodeValue(data);
		decoder.encodeValue(data);
		data.tagNumber = tag;
	
		output.appendData(data.toEncoded());
	}
}
