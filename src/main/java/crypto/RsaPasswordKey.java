/*
 * Reads a public exponent, then a modulus, each length-prefixed and taken as unsigned, and builds
 * only the public key. Any read failure is reported as a wrong password.
 */
package crypto;

import java.math.BigInteger;

final class RsaPasswordKey extends RsaKeyBase {
	public RsaPasswordKey (PacketBuffer reader, String provider) {
		super();
		try {
			publicExponent = new BigInteger(1, reader.readLengthPrefixed());
			modulus = new BigInteger(1, reader.readLengthPrefixed());
		} catch (Exception e) {
			throw new CryptoException(280, "Error decoding key: password was incorrect.");
		}
		buildKeys(provider);
	}
}
