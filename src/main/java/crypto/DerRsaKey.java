package crypto;

import java.math.BigInteger;

/**
 * Special RSA key type for keys within the
 * Distinguished Encoding Rules (DER) format.
 */
final class DerRsaKey extends RsaKeyBase {
	/**
	 * Creates an instance of a RSA key.
	 * 
	 * @param b
	 *            An array of the ASN.1 DER-formatted key values.
	 * @param s
	 *            The password associated with the encoded key.
	 */
	public DerRsaKey(byte[] b, String s) {
		DerStream reader = new DerStream(b);
		// Enter the key sequence and skip its version
		try {
			// Enters the outer sequence and skips its version integer.
			reader.unwrapContents();
			reader.readIntegerValue();
		}
		catch (Exception e) {
			throw new CryptoException
				(280, "Error decoding key: password was incorrect.");
		}
		byte[] temp = reader.readContents();
		// Optional algorithm identifier wrapper
		if ((reader.getTag() & 0x10) == 16) {
			DerStream algorithm = new DerStream(temp);
			algorithm.readOid();
			algorithm.readNull();
			temp = reader.readContents();
			if ((reader.getTag() & 4) == 4) {
				reader = new DerStream(temp);
				reader.unwrapContents();
				reader.readIntegerValue();
				temp = reader.readContents();
			}
		}
		// The tag must have bit 0x02 set, as the INTEGER tag 0x02 does.
		if ((reader.getTag() & 2) != 2) {
			throw new CryptoException
				(280, "Unknown ASN.1 format for RSA key.");
		}
		// Decode our RSA key values
		try {
			// Values follow a fixed order: modulus, public exponent, private exponent, both
			// primes, both CRT exponents, then the coefficient.
			modulus = new BigInteger(1, temp);
			publicExponent = new BigInteger(1, reader.readContents());
			privateExponent = new BigInteger(1, reader.readContents());
			prime1 = new BigInteger(1, reader.readContents());
			prime2 = new BigInteger(1, reader.readContents());
			exponent1 = new BigInteger(1, reader.readContents());
			exponent2 = new BigInteger(1, reader.readContents());
			crtCoefficient = new BigInteger(1, reader.readContents());
		}
		catch (Exception e) {
			throw new CryptoException
				(280, "Error decoding key: password was incorrect.");
		}
		// Build the key from the decoded values
		buildKeys(s);
	}
}
