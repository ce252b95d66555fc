package crypto;

/**
 * Base class for a set of name strings.
 */
abstract class AbstractNameEntry extends AbstractCookie
{

	/**
	 * Name of this set.
	 */
	private String label = "";

	/**
	 * Comment.
	 */
	private String comment = "";

	/**
	 * Prefix applied to name.
	 */
	private String prefix = "";

	/**
	 * Suffix applied to name.
	 */
	private String suffix = "";

	/**
	 * Calls base constructor.
	 */
	public AbstractNameEntry()
	{
	}
	// end constructor

}
// endClass
