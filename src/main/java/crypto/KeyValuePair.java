package crypto;

/**
 * Defines a key value pair.
 */
public final class KeyValuePair extends XmppConnection
{

	/**
	 * Constructor, creates a new instance with specified key and value.
	 * @param key the key.
	 * @param value the value.
	 */
	public KeyValuePair(Object key, Object value)
	{
		// Key and value are passed unchanged to the base constructor.
		super(key, value);
	}
}
// end KeyValuePair
