/*
 * Chooses the charsets used to turn bytes into strings and strings into bytes. Decoding uses the
 * primary encoding and falls back to bytesToDefaultString when it is null or empty. Encoding uses
 * the secondary encoding and falls back to String.getBytes() with the platform charset. The
 * constructor can pick a mode from the default locale. setMode resets both encodings and the list
 * of offered encodings. setEncoding and the single setters override them afterwards, and
 * getEncoding joins them back into "primary/secondary" form.
 */
package crypto;

import java.util.Locale;
import java.util.Vector;

final class CharsetSelector extends Base64Codec {

	private static Vector charsets = new Vector();

	final static int UTF8 = 0;
	final static int ISO2022JP = 1;

	/**
	 * Ends up holding only UTF8 (0) or ISO2022JP (1), because setMode maps every other value to
	 * UTF8. When setMode never runs, the int default of 0 also reads as UTF8.
	 */
	private int mode;
	final int getMode() {
		return mode;
	}
	private String primaryEncoding;
	private String secondaryEncoding;

	private Vector encodings = new Vector();

	static {
		charsets.addElement("");
		charsets.addElement("US-ASCII");
	}

	public CharsetSelector() {
		this(true);
	}

	/**
	 * With checkLocale false, setMode is not called, so both encodings stay null and every
	 * conversion takes the default path.
	 */
	public CharsetSelector(boolean checkLocale) {
		if (checkLocale) {
			Locale loc = Locale.getDefault();
			if (loc.equals(Locale.JAPAN) || loc.equals(Locale.JAPANESE)) {
				setMode(ISO2022JP);
			} else {
				setMode(UTF8);
			}
		}
	}

	final String decodeBytes(byte[] data) {
		String result;
		// In ISO2022JP mode the primary encoding is "", so decoding still takes the default branch
		// while encoding uses ISO-2022-JP.
		if (primaryEncoding != null && primaryEncoding.length() > 0) {
			String encoding = primaryEncoding;
			{
				result = Base64Codec.decodeWithCharset(data, data.length, encoding);
			}
		} else {
			result = bytesToDefaultString(data);
		}
		return result;
	}

	final void setMode(int m) {
		// For example, setMode(5) and setMode(-1) both select UTF8, so the switch below only ever
		// sees 0 or 1.
		mode = m < UTF8 || m >= 2 ? UTF8 : m;
		// A fresh list is built on each call, so switching modes never leaves names from the
		// previous mode behind.
		encodings = new Vector();
		switch (mode) {
			case UTF8: {
				primaryEncoding = null;
				secondaryEncoding = null;
				encodings.addElement("");
				encodings.addElement("US-ASCII");
				break;
			}
			case ISO2022JP: {
				secondaryEncoding = "ISO-2022-JP";
				primaryEncoding = "";
				encodings.addElement("");
				encodings.addElement("US-ASCII");
				encodings.addElement("ISO-2022-JP");
				break;
			}
			default:
				break;
		}
	}

	// Accepts "primary/secondary" or a single encoding used for both.
	final void setEncoding(String value) {
		if (value == null) {
			value = "";
		}
		// For example, "UTF-8/ISO-2022-JP" gives primary "UTF-8" and secondary "ISO-2022-JP".
		// "UTF-8" on its own sets both to "UTF-8", and null sets both to "".
		int pos = value.indexOf("/");
		primaryEncoding = pos == -1 ? value : value.substring(0, pos);
		secondaryEncoding = pos != -1 ? value.substring(pos + 1) : value;
	}

	final String getEncoding() {
		String val;
		if (primaryEncoding == null) {
			val = "";
		} else {
			val = primaryEncoding;
		}
		// The secondary part is appended only when it is non-empty and differs from the primary.
		// Primary "" with secondary "ISO-2022-JP" yields "ISO-2022-JP", and both "UTF-8" yields
		// just "UTF-8".
		if (secondaryEncoding != null && secondaryEncoding.length() > 0 && !val.equals(secondaryEncoding)) {
			if (val.length() > 0) {
				val += "/";
			}
			val += secondaryEncoding;
		}
		return val;
	}

	final void setPrimaryEncoding(String value) {
		primaryEncoding = value;
	}

	final String getPrimaryEncoding() {
		return primaryEncoding == null ? "" : primaryEncoding;
	}

	final void setSecondaryEncoding(String value) {
		secondaryEncoding = value == null ? "" : value;
	}

	final byte[] encodeString(String unicode) {
		return secondaryEncoding != null && secondaryEncoding.length() > 0 ? getBytesWithCharset(unicode,
				secondaryEncoding) : unicode.getBytes();
	}
}
