package crypto;

/** SHA-384 variant of {@link HmacBase} */
public final class Sha384Digest extends HmacBase {

	/**
	 * Passes a null key on to HmacBase.
	 */
	public Sha384Digest() throws ConnectionException {
		this(null);
	}

	public Sha384Digest(byte[] key) throws ConnectionException {
		super("SHA384", key);
	}
}
