package crypto;

import java.math.BigInteger;

/**
 * Special RSA key type read from a sequence of
 * RSA key values.
 */
final class EncryptedRsaKey extends RsaKeyBase {
	/**
	 * Creates an instance of a private RSA key.
	 * 
	 * @param b An array of the RSA-formatted key values.
	 * @param s The password associated with the encoded key.
	 */
	public EncryptedRsaKey(byte[] b, String s) {
		// Decode our internal RSA key values
		try {
			PacketBuffer reader = new PacketBuffer(b);
			// The read order is fixed by the encoding: the leading integer is skipped, and prime2
			// comes before prime1.
			reader.readInt(); // Unused
			publicExponent = new BigInteger(1, reader.readBitString());
			privateExponent = new BigInteger(1, reader.readBitString());
			modulus = new BigInteger(1, reader.readBitString());
			crtCoefficient = new BigInteger(1, reader.readBitString());
			prime2 = new BigInteger(1, reader.readBitString());
			prime1 = new BigInteger(1, reader.readBitString());
		}
		catch (Exception e) {
			// Any read failure surfaces as code 280 with the password message. Failures in
			// buildKeys are not mapped.
			throw new CryptoException
				(280, "Error decoding key: password was incorrect.");
		}
		// Build the key from the decoded values
		buildKeys(s);
	}
}
