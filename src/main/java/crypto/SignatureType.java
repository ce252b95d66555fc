package crypto;

/**
 * Static kind values.
 */
public final class SignatureType extends SessionBase2
{
	/**
	 * Value 0.
	 */
	public static int KIND_NONE= 0;

	/**
	 * Value 1.
	 */
	public static int KIND_ONE = 1;

	/**
	 * Value 2.
	 */
	public static int KIND_TWO = 2;
	
	/**
	 * Limits instantiation to subclasses and the package.
	 */	
	protected SignatureType()
	{
		// The base constructor receives null.
		super(null);
	}
	// end constructor

}
// endClass
