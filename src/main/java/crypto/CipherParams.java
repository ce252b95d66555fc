package crypto;

/**
 * Holds parameters for a cipher operation.
 */
final class CipherParams
{

	/**
	 * The key data.
	 */
	public byte[] keyBytes;

	/**
	 * The salt data.
	 */
	public byte[] saltBytes;

	/**
	 * The IV data.
	 */
	public byte[] ivBytes;

	/**
	 * Start index.
	 */
	public int offset = 0;

	/**
	 * Number of bytes.
	 */
	public int length = 0;
}
// end CipherParams
