/*
 * Builds a DsaKey from the byte-array fields of a DsaKeyParams, reading each as an unsigned
 * big-endian magnitude via new BigInteger(1, …), then passes the passphrase to validate. Null or
 * empty fields are skipped. Any exception during conversion is reported as CryptoException 280
 * with an incorrect-password message.
 */
package crypto;

import java.math.BigInteger;

final class EncryptedKeyLoader extends DsaKey	{

	public EncryptedKeyLoader(DsaKeyParams kp, String passphrase)      {
		super();
		try {
			if (kp.q != null && kp.q.length > 0) {
				q = new BigInteger(1, kp.q);
			}
			if (kp.g != null && kp.g.length > 0) {
				g = new BigInteger(1, kp.g);
			}
			if (kp.y != null && kp.y.length > 0) {
				y = new BigInteger(1, kp.y);
			}
			if (kp.x != null && kp.x.length > 0) {
				x = new BigInteger(1, kp.x);
			}
			if (kp.p != null && kp.p.length > 0) {
				p = new BigInteger(1, kp.p);
			}
		} catch (Exception e) {
			throw new CryptoException(280, "Error decoding key: password was incorrect.");
		}
		validate(passphrase);
	}
}
