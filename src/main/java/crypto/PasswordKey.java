/*
 * Reads q, g, y and x as unsigned big integers from four length-prefixed fields, in that order.
 * Any read failure is reported as error 280 for an incorrect password; after a successful read,
 * validate is called with the password.
 */
package crypto;

import java.math.BigInteger;

final class PasswordKey extends DsaKey {

	public PasswordKey(PacketBuffer payload, String password) {

		try {
			q = new BigInteger(1, payload.readLengthPrefixed());
			g = new BigInteger(1, payload.readLengthPrefixed());
			y = new BigInteger(1, payload.readLengthPrefixed());
			x = new BigInteger(1, payload.readLengthPrefixed());
		} catch (Exception ex) {
			throw new CryptoException(280,
					"Error decoding key: password was incorrect.");
		}

		validate(password);
	}

}
