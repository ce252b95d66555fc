package crypto;

/**
 * Configuration parameter (ie. line in a configuration/preferences file)
 * manager.
 */
public final class ConfigProperty {
	/**
	 * Name with any [subscript] removed, trimmed; stays empty when the text is null or empty.
	 */
	String key = "";
	String value = "";
	boolean valueless = false;
	private int subscript = -1;
	private String subscriptText = "";

	/**
	 * Build a ConfigProperty instance from a string value of the form "key=value".
	 * 
	 * @param text the name-value pair string.
	 */
	public ConfigProperty(String text) {
		// The byte argument only selects the private constructor.
		this(text, (byte) 0);
	}

	/**
	 * Create a new ConfigProperty instance to handle the specified string value.
	 * 
	 * @param text the string value.
	 * @param andUnused unused.
	 */
	private ConfigProperty(String text, byte andUnused) {
		if (text == null || text.length() == 0) {
			return;
		}
		int idx = text.indexOf("=");
		if (idx == -1) {
			// A line with no '=' sets only the key; applyConfig treats a valueless property as a
			// query for the current setting.
			valueless = true;
			key = text.trim();
		} else {
			key = text.substring(0, idx).trim();
			if (idx < text.length() - 1) {
				value = text.substring(++idx).trim();
			}
			// Strips a pair of quotes, or only the opening one: "\"a b\"" and "\"a b" both give "a
			// b".
			if (value.startsWith("\"")) {
				int len = value.length();
				if (value.charAt(len - 1) == '"') {
					--len;
				}
				value = value.substring(1, len);
			}
		}
		// Example: "list[2] = x" leaves key "list", subscriptText "2" and value "x"; a missing ']'
		// takes the rest of the key as the subscript.
		idx = key.indexOf("[");
		if (idx == -1) {
			return;
		}
		int idx2 = key.indexOf("]", idx);
		if (idx2 < 0) {
			idx2 = key.length();
		}
		if (idx2 != idx) {
			subscriptText = key.substring(idx + 1, idx2);
		}
		key = key.substring(0, idx) + (idx2 == key.length() ? "" : key.substring(idx2 + 1));
	}

	/**
	 * Return the value as a boolean.
	 * 
	 * @return the value as a boolean.
	 */
	public final boolean getBoolean() {
		String text = value.toLowerCase().trim();
		// Compared in lower case after trimming; anything else, including an empty value, throws
		// error 202.
		if (text.equals("1") || text.equals("yes") || text.equals("true")) {
			return true;
		}
		if (text.equals("0") || text.equals("no") || text.equals("false")) {
			return false;
		}
		throw new CryptoException(202, "Error parsing boolean value \"" + key + "\": [" + value + "]");
	}

	/**
	 * Determine whether the parameter is of the specified type.
	 * 
	 * @param match the string to match.
	 * 
	 * @return true if the name matches, false if not.
	 */
	public final boolean matchesKey(String match) {
		return Base64Codec.equalsIgnoreCaseOf(key, match);
	}

	/**
	 * Return the value as an int.
	 * 
	 * @return the value as an int.
	 */
	public final int getInt() {
		int val;
		String text = value.toLowerCase().trim();
		try {
			// "0x1F" is parsed as hex to 31 and "31" as decimal; any failure becomes error 202
			// naming the key and the raw value.
			val = text.startsWith("0x") ? (int) Base64Codec.parseHexInt(text.substring(2)) : Integer.parseInt(text);
		} catch (Exception exc) {
			throw new CryptoException(202, "Error parsing integer value \"" + key + "\": [" + value + "]");
		}
		return val;
	}

	/**
	 * Return the value as a long.
	 * 
	 * @return the value as a long.
	 */
	public final long getLong() {
		long val;
		String text = value.toLowerCase().trim();
		try {
			val = text.startsWith("0x") ? Base64Codec.parseHexLong(text.substring(2)) : Long.parseLong(text);
		} catch (Exception exc) {
			throw new CryptoException(202, "Error parsing long value \"" + key + "\": [" + value + "]");
		}
		return val;
	}
}
