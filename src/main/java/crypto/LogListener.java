/*
 * Callback interface for log output in several shapes: numbered messages, name/value pairs, lists
 * of lines, raw bytes, and single lines at separate severity levels.
 */
package crypto;

public interface LogListener {

	void logNumbered(int number, String description);

	void logPair(String name, String data);

	void logList(String name, String[] lines);

	void logBytes(byte[] data);

	void logLine(String line);

	void logDebug(String line);

	void logDetail(String line);

	void logError(String line);

	void logWarning(String line);

	void logInfo(String line);
}
