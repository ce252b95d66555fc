package crypto;

/**
 * Holds the state information for a sliding window compressor bit stream.
 */
public final class SlidingWindow
{

	int windowSize = 0;
	int windowMask = 0;
	byte[] window = null;

	/* Offset for current data write position. */
	int writePos = 0;

	/* Offset for current data "read-behind" position.*/
	int readPos = 0;

	/**
	 * Creates a new instance with window size of 32k.
	 */
	public SlidingWindow()
	{
		// The mask is size minus 1, so position & mask wraps within the window; the size must stay
		// a power of two.
		windowSize = 32768;
		windowMask = 32767;
		window = new byte[32768];
	}
	// end constructor

}
// endClass
