package com.eltero.eltero.util;

/**
 * With debugLevel at -1, logException prints nothing.
 */
public final class DebugLog {
	private static int debugLevel = -1; // Log level; -1 turns logging off

	/** Begin: Information Logs **/
	public static void logInfo() {
		if (debugLevel == 0) {
		}
	}
	/** End: Information Logs **/

	/** Begin: Exception Logs **/
	public static void logException(final Exception e) {
		if (debugLevel >= 0) //We want to see Error Logs (Exception logs)
		{
			e.printStackTrace();
		}
	}
	/** End: Exception Logs **/

	/** Begin: Debug Logs **/
	public static void logDebug() {
		if (debugLevel == 0) {
		}
	}
	/** End: Debug Logs **/

	/** Begin: Warning Logs **/
	public static void logWarning() {
		if (debugLevel <= 1) {
		}
	}
	/** End: Warning Logs **/

	/** Begin: Error Logs **/
	public static void logError() {
		if (debugLevel <= 2) {
		}
	}
	/** End: Error Logs **/
}
