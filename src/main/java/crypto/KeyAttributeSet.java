package crypto;

/**
 * A basic name entry with key references.
 */
public final class KeyAttributeSet
{
	/**
	 * Storage of the custom portion of the key.
	 */
	private ICalendarEvent keyBag= null;

	/**
	 * Count value.
	 */
	private int count = 0;

	/**
	 * The serial number of the key.
	 */
	private String serial = "";

	/**
	 * The subject.
	 */
	private String subject = "";

	/**
	 * The issuer.
	 */
	private String issuer = "";

	/**
	 * Label for the key.
	 */
	private String label = "";

	/**
	 * Default constructor.
	 */
	public KeyAttributeSet()
	{
		this.count = 0;
	}
	// end constructor

	/**
	 * Returns the result of the inherited clone().
	 */
	@Override
	public final Object clone()
	 throws CloneNotSupportedException
	{
		// The superclass is Object, and this class does not implement Cloneable, so this throws
		// CloneNotSupportedException.
		return super.clone();
	}
	// end clone

}
// endClass
