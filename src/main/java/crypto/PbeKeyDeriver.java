/*
 * Fills a caller's array with key bytes derived from the key string and salt set beforehand, using
 * the hash named by algorithm, initialised to "MD5".
 */
package crypto;

public final class PbeKeyDeriver
{
	private static byte[] EMPTY_BYTES = new byte[] { };
	
	private String algorithm = "MD5";
	private String keyHex = "";
	private byte[] salt = new byte[] { };
	
	
	/// <summary>
	/// Sets the key to use.
	/// </summary>
	public final void setKeyHex(String value)
	{
		this.keyHex = value;
	}


	/// <summary>
	/// Sets the salt to use.
	/// </summary>
	public final void setSalt(byte[] value)
	{
		this.salt = value;
	}
	
	
	public final void deriveBytes(byte[] keyBytes, boolean reverse) throws ConnectionException
	{
		// The target length is the array's length; null keyBytes gives 0, so nothing is copied
		// back.
		int numTarget = 0;

		if (keyBytes != null)
		{
			numTarget += keyBytes.length;
		}

		byte[] numData = EMPTY_BYTES;
		
		String alg = this.algorithm;
		String key = this.keyHex;
		byte[] salt1 = this.salt;

		// Names containing "hmac", in any case, use the PBKDF2 generator with the length in bits,
		// e.g. 16 bytes request 128 bits.
		if (alg.toLowerCase().indexOf("hmac") >= 0)
		{
			Pbkdf2Generator numKey2 = new Pbkdf2Generator();
			numKey2.setAlgorithm(alg);
			numKey2.setKeyLength(numTarget * 8);
			numKey2.setPassword(Base64Codec.stringToBytes(key));
			numKey2.resetIterations();
			numData = numKey2.deriveKey();
		}
		else
		{
			HashBase algorithm = CipherFactory.getKeyParameters(alg);
			byte[] bytes = EMPTY_BYTES;
		
			if ((key != null) && (key.length() > 0))
			{
				bytes = Base64Codec.stringToBytes(key);
			}
		
			byte[] bytes2 = (salt1 == null) ? EMPTY_BYTES : salt1;
			numData = new byte[numTarget];
			int numW = 0;
			byte[] bytes4 = EMPTY_BYTES;
			
			// Each round hashes the previous block, the key bytes and the salt; the first round
			// has an empty previous block. With a 16-byte digest, a 24-byte target takes two
			// rounds: all 16 bytes of the first block and 8 of the second.
			while (numW < numTarget)
			{
				algorithm.reset();
		
				// reverse puts the key bytes before the previous block instead of after it.
				if (!reverse)
				{
					algorithm.process(bytes4, 0, bytes4.length, bytes4, 0);
				}
		
				algorithm.process(bytes, 0, bytes.length, bytes, 0);
		
				if (reverse)
				{
					algorithm.process(bytes4, 0, bytes4.length, bytes4, 0);
				}
		
				algorithm.transform(bytes2, bytes2.length);
				bytes4 = CipherFactory.getKeyBytes(algorithm);
		
				for (int i = 0; (numW < numTarget) && (i < bytes4.length); i++, numW++)
				{
					numData[numW] = bytes4[i];
				}
			}
		}
		
		if (keyBytes != null)
		{
			System.arraycopy(numData, 0, keyBytes, 0, keyBytes.length);
		}
	}
}
