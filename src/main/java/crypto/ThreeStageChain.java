/*
 * ASN.1 SEQUENCE (tag 0x30) of three nullable values, decoded and encoded in a fixed order.
 */
package crypto;

final class ThreeStageChain extends AsnValue
{
	NullableValue sendRtcMessage = new NullableValue();
	NullableValue encryptedKey = new NullableValue();
	NullableValue extensions   = new NullableValue();
	
	public ThreeStageChain()
	{
		tag = 0x30;
	}

	@Override protected final int decodeValue(byte[] source, int offset)
	{
		// Each field is decoded only after the previous one is complete; if a field is incomplete,
		// decoding stops and returns the offset reached.
		offset = sendRtcMessage.decodeAt(source, offset);
		
		if(sendRtcMessage.complete)
		{
			offset = encryptedKey.decodeAt(source, offset);
			
			if(encryptedKey.complete)
			{
				offset = extensions.decodeAt(source, offset);
				
				if(extensions.complete)
					offset = readEndOfContents(source, offset);
			}
		}
		
		return offset;
	}
	
	@Override public final void encodeValue(DerStream output)
	{
		DerStream data = new DerStream();
		sendRtcMessage.encodeValue(data);
		encryptedKey.encodeValue(data);
		extensions.encodeValue(data);
		// The fields are buffered first, so the outer element wraps them under tag 0x30.
		data.tagNumber = tag;
	
		output.appendData(data.toEncoded());
	}
}
