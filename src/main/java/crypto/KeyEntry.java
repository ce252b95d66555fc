package crypto;

/**
 * Holds a name, a value and a certificate key.
 */
final class KeyEntry
{
	/**
	 * Name of the entry.
	 */
	String name = "";

	/**
	 * Text value of the entry, empty by default.
	 */
	String value = "";

	/**
	 * Associated key, if any.
	 */
	DerSetValue certificateKey = null;

}
// endClass
