package crypto;

/**
 * Holds a label, a UTF8 text value and an extra text.
 */
public final class NamedDigestBlock extends AbstractCookie
{

	/**
	 * Holds the second string as UTF8.
	 */
	private ByteBuilder hasher
	 = new ByteBuilder();

	/**
	 * Label text.
	 */
	private String label;

	/**
	 * Extra generic text.
	 */
	private String extraText;

	/**
	 * Creates an instance with empty values.
	 */
	public NamedDigestBlock()
	{
		// All three values start empty.
		this("", "", "");
	}
	// end constructor

	/**
	 * Calls base constructor.
	 */
	private NamedDigestBlock(String uri, String hash, String extra)
	{
		this.label = uri;
		// The charset is set before the text, so the string is stored as UTF8.
		this.hasher.charsetName = "UTF8";
		this.hasher.setString(hash);
		this.extraText = extra;
	}
	// end constructor

	/**
	 * Returns the result of the inherited clone().
	 *
	 * @return the clone of this instance.
	 */
	@Override
	public final Object clone()
		throws CloneNotSupportedException
	{
		return super.clone();
	}
	// end clone

}
// endClass
