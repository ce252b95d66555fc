/*
 * Converts a count to a percent of total; -1 until computable.
 */
package crypto;

class ProgressTracker
{
	long total   = 0;
	private int percent = -1;
	
	final int percentDone(long value)
	{
		if(total > 0 && value > 0)
			percent = (int)(100 * value / total);
		
		return percent;
	}
	
}
