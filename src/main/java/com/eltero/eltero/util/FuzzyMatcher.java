package com.eltero.eltero.util;

/**
 * Matches query as one contiguous run inside value. An 'a' in the query also matches any value
 * character from 'a' to 'v'.
 */
public final class FuzzyMatcher {
//###############################################################################################################################################
// Variables
//###############################################################################################################################################
	private static final char [] ignoredChars = new char[]{'a'};

//###############################################################################################################################################
// Methods
//###############################################################################################################################################
	public static boolean isFuzzyMatch(String value, String query) {
		boolean isMatch = false;
		// Null input or a query longer than the value never matches. An empty query always
		// matches.
		if (value != null && query != null && query.length() <= value.length()) {
			int i = 0;
			int j = 0;
			while (i < value.length() && j < query.length()) {
				char c = value.charAt(i);
				boolean isIgnorable = false;
				// 97 to 118 is 'a' to 'v'.
				if (c >= 97 && c <= 118) {
					char c2 = query.charAt(j);
					for (char c3: ignoredChars) {
						if (c2 == c3) {
							isIgnorable = true;
							break;
						}
					}
				}
				
				if (isIgnorable) {
					char c2 = query.charAt(j);
					// ignoredChars holds only 'a', and c2 was found in it above, so this is
					// always equal here. Example: "cut" matches "cat".
					if (c2 == ignoredChars[0]) {
						i++;
						j++;
					} else if (j > 0) {
						i = i - j + 1; // mismatch found, retry from the next start
						j = 0;
					} else {
						i++; // skip and continue
						continue;
					}
				} else {
					char c2 = query.charAt(j);
					char c3 = value.charAt(i);
					if (c2 == c3) {
						i++;
						j++;
					} else if (j > 0) { i = i - j + 1; j = 0; } // mismatch found, retry
					else i++;
				}
			}
			// Succeeds only if the whole query was consumed.
			if (j == query.length()) {
				isMatch = true;
			}
		}
		return isMatch;
	}
	
}
