/*
 * Both constructors hand HmacBase the algorithm name "SHA512" together with the key given.
 */
package crypto;

/** SHA-512 variant of {@link HmacBase} */
public final class Sha512Hmac extends HmacBase {

	/**
	 * Passes a null key on to HmacBase.
	 */
	public Sha512Hmac() throws ConnectionException {
		this(null);
	}

	public Sha512Hmac(byte[] key) throws ConnectionException {
		super("SHA512", key);
	}
}
