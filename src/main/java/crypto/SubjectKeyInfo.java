/*
 * Decodes and encodes a SubjectPublicKeyInfo: decodeValue reads the algorithm identifier, then the
 * key bit string, and picks a parser for the key bytes by the algorithm OID; encodeValue writes
 * the two children back under tag 48.
 */
package crypto;

//   SubjectPublicKeyInfo  ::=  SEQUENCE  {
//        algorithm            AlgorithmIdentifier,
//        subjectPublicKey     BIT STRING  }

final class SubjectKeyInfo extends AsnValue
{
	ContextSequence algorithmId = new ContextSequence(); // AlgorithmIdentifier
	EncodeStage keyBits = new EncodeStage(); // BIT STRING
	
	// Parsed contents of the subjectPublicKey:
	AsnValue keyParser = null;


	public SubjectKeyInfo()
	{
		this.tag = 48;
	}


	@Override
	protected final int decodeValue(byte[] buffer, int offset)
	{
		int offset2 = this.algorithmId.decodeAt(buffer, offset);
		
		// If either child is incomplete, the offset reached so far is returned and keyParser stays
		// unset.
		if (this.algorithmId.complete)
		{
			offset2 = this.keyBits.decodeAt(buffer, offset2);
			
			if (this.keyBits.complete)
			{
				byte[] keyData = this.keyBits.value;
				
				// The first content byte of a DER BIT STRING counts unused trailing bits; only 0
				// is accepted, and it is stripped before parsing.
				if (keyData[0] != 0)
				{
					throw new CryptoException(225, "Unrecognized public key format.");
				}
				
				byte[] keyBytes = new byte[keyData.length - 1];
				System.arraycopy(keyData, 1, keyBytes, 0, keyBytes.length);
				
				if (this.algorithmId.context.oid.equals("1.2.840.113549.1.1.1"))
				{
					this.keyParser = new TwoFieldSequence();
					this.keyParser.decodeAt(keyBytes, 0);
				}
				else if (this.algorithmId.context.oid.equals("1.2.840.10040.4.1"))
				{
					this.keyParser = new IntegerElement();
					this.keyParser.decodeAt(keyBytes, 0);
				}
				else if (this.algorithmId.context.oid.equals("1.2.840.10045.2.1"))
				{
					// For this OID the key is not parsed further: keyParser is the bit string
					// itself, leading zero byte included.
					this.keyParser = this.keyBits;
				}
				else
				{
					throw new CryptoException(225, "Unrecognized public key format.");
				}
				
				offset2 = readEndOfContents(buffer, offset2);
			}
		}
		
		return offset2;
	}


	@Override
	public final void encodeValue(DerStream stream)
	{
		// keyParser is not used here; the bit string is encoded as decoded.
		DerStream stream2 = new DerStream();
		this.algorithmId.encodeValue(stream2);
		this.keyBits.encodeValue(stream2);
		stream2.tagNumber = this.tag;
		stream.appendData(stream2.toEncoded());
	}
}
