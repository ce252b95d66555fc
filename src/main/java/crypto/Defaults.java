/*
 * Stores a mutable static default size of 4, and an init method that does nothing.
 */
package crypto;

final class Defaults
{
	// static
	public static int defaultSize = 4;

	// static methods
	public static void init()
	{
	}
}
