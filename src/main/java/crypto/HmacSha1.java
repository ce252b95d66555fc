package crypto;

/**
 * HMAC using SHA1.
 */
public final class HmacSha1 extends HmacBase
{

	/**
	 * Creates a new instance without a key.
	 *
	 * @throws ConnectionException
	 */
	public HmacSha1() throws
		ConnectionException
	{
		// A null key is handed to the base constructor unchanged.
		this(null);
	}
	// end constructor

	/**
	 * Creates a new instance using the specified keyBytes.
	 *
	 * @param keyBytes the key.
	 * @throws ConnectionException
	 */
	public HmacSha1(byte[] keyBytes) throws
		ConnectionException
	{
		// The base class receives the algorithm name "SHA1".
		super("SHA1", keyBytes);
	}
	// end constructor

}
// endClass
