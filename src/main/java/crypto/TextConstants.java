package crypto;

import java.io.File;

/**
 * Constant values defining special bytes of use in encoding or processing.
 */
public class TextConstants
{

	/**
	 * Represents an array of bytes with no values.
	 */
	public static final byte[] EMPTY_BYTES = new byte[0];

	/**
	 * Represents an array of chars with no values.
	 */
	public static final char[] EMPTY_CHARS = new char[0];

	/**
	 * Represents the CR character.
	 */
	public static final byte[] CR = { (byte) 13 };

	/**
	 * Represents the LF character.
	 */
	public static final byte[] LF = { (byte) 10 };

	/**
	 * Represents a space character.
	 */
	public static final byte[] SPACE = { (byte) 32 };

	/**
	 * Represents a tab character.
	 */
	public static final byte[] TAB = { (byte) 9 };

	/**
	 * Represents CR and LF characters.
	 */
	public static final byte[] CRLF = { (byte) 13, (byte) 10 };

	/**
	 * Represents CR LF CR LF characters.
	 */
	public static final byte[] CRLF_CRLF =
	{
		(byte) 13, (byte) 10, (byte) 13, (byte) 10
	};

	/**
	 * String for the file separator of the current platform.
	 */
	public static final String FILE_SEPARATOR = File.separator;

	/**
	 * Represents the line separator character, as a string, on the
	 * current platform.
	 */
	public static final String LINE_SEPARATOR =
		System.getProperty("line.separator", "\r\n");

	/**
	 * Represents the array of bytes in the current platform's
	 * line separator.
	 */
	public static final byte[] LINE_SEPARATOR_BYTES =
		Base64Codec.stringToBytes(LINE_SEPARATOR);

	/**
	 * Contains a string to identify the JRE version.
	 */
	public static final String JAVA_VERSION_TAG;

	static {
		// Initialize version tag by parsing the java.version property.
		String version = System.getProperty("java.version", "1.1");
		// With no dot, indexOf returns -1 and substring keeps the whole string.
		int firstDot = version.indexOf(".");
		// Example: the default "1.1" gives "JDK1".
		JAVA_VERSION_TAG = "JDK" + version.substring(firstDot + 1);
	}
}
// endClass
