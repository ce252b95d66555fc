/*
 * Splits a block of CRLF-separated header lines into name/value pairs and offers helpers for
 * single lines. parseHeaders replaces the contents of the caller's Vector. A line starting with a
 * space or tab continues the previous one, and the CRLF is kept inside the joined line. findHeader
 * then returns the first pair whose name matches, or null.
 */
package crypto;

import java.util.Vector;

final class HeaderParser {
	/**
	 * A continuation line (leading space or tab) has no name; otherwise the name is everything
	 * before the first colon, or the whole line if there is none.
	 */
	static String getHeaderName (String headerLine) {
		if (headerLine == null || headerLine.length() == 0 || isWhitespace(headerLine.charAt(0))) {
			return("");
		} else {
			int i = headerLine.indexOf(':');
			return(headerLine.substring(0, i == -1 ? headerLine.length() : i));
		}
	}

	public static void parseHeaders (Vector headers, String headerBlock) {
		String headerName = null;
		String headerValue = null;
		String logicalLine;
		int i = 0;
		int startIndex;
		int endIndex;
		headers.clear();

		if (headerBlock == null || headerBlock.length() == 0) {
			return;
		}

		while (i < headerBlock.length()) {
			logicalLine = "";
			//Count sequential physical lines that comprise an individual header, unfolding y/n.
			while (i < headerBlock.length()) {
				// Example: A: 1\r\n 2\r\nB:3 joins the first two physical lines into A: 1\r\n 2,
				// because the second starts with a space, then reads B:3 on its own.
				endIndex = headerBlock.indexOf("\r\n", i);
				if (endIndex == -1) {
					//No physical line left--collect what's remaining and stop.
					endIndex = headerBlock.length();
					logicalLine += headerBlock.substring(i);
					i = endIndex;
					break;
				} else {
					logicalLine += headerBlock.substring(i, endIndex);
					i = endIndex + 2;
					if (i == headerBlock.length() || !isWhitespace(headerBlock.charAt(i))) {
						//Probably a new header--stop.
						break;
					}
					else logicalLine += "\r\n";	//Folded
				}
			}

			// A blank line, such as the empty line ending a header block, yields no pair.
			if (logicalLine.length() == 0) {
				//Error.
				continue;
			}

			//Now find separator.
			boolean inQuotes = false;
			// The first colon outside double quotes separates name from value; a line with no such
			// colon is dropped.
			for (int j = 0; j < logicalLine.length(); j++) {
				char c = logicalLine.charAt(j);
				if (c == '\"') {
					inQuotes = !inQuotes;
				}
				if (c == ':' && !inQuotes) {
					//Separator.
					startIndex = j + 1;
					headerName = logicalLine.substring(0, j).trim();
					while (startIndex < logicalLine.length() && isWhitespace(logicalLine.charAt(startIndex))) {
						startIndex++;
					}
					headerValue = logicalLine.substring(startIndex).trim();

					// A name that is empty after trimming, as for a line starting with a colon,
					// makes the value extend the previous pair.
					if (headerName.length() == 0) {
						//Append to previous (line was folded, i.e. was actually part of a multi-line header).
						((NameValuePair) headers.lastElement()).appendValue(headerValue);
					} else {
						//New header.
						headers.addElement(new NameValuePair(headerName, headerValue));
					}
					break;
				}
			}
		}
	}

	/**
	 * Only space and tab count; CR and LF do not.
	 */
	private static boolean isWhitespace (char c) {
		return(c == ' ' || c == '\t');
	}

	public static NameValuePair findHeader (Vector headers, String headerName) {
		if (headers != null) {
			NameValuePair headerData;
			for (int i = 0; i < headers.size(); i++) {
				headerData = (NameValuePair) headers.elementAt(i);
				if ((headerData).nameEquals(headerName)) {
					return(headerData);
				}
			}
			return(null);	//not found
		} else {
			return(null);
		}
	}

	/**
	 * Prefers the text after the first colon-space, so Host: x and Host:x both give x. A
	 * continuation line is returned whole, and a line with no colon gives an empty string.
	 */
	static String getHeaderValue (String headerLine) {
		if (headerLine == null || headerLine.length() == 0 || isWhitespace(headerLine.charAt(0))) {
			return(headerLine.substring(0));
		} else {
			int i = headerLine.indexOf(": ");
			if (i != -1) {
				return(headerLine.substring(i + 2));
			} else {
				int j = headerLine.indexOf(':');
				if (j == -1) {
					return("");
				} else {
					return(headerLine.substring(j + 1));
				}
			}
		}
	}

	/**
	 * Drops each CRLF followed by a space or tab, keeping the whitespace, and keeps the others; a
	 * trailing CRLF is dropped. Example: a\r\n b\r\nc becomes a b\r\nc.
	 */
	public static String unfoldHeader (String header) {
		String value = "";
		int i = 0;
		int j;
		while (i < header.length()) {
			j = header.indexOf("\r\n", i);
			if (j < 0) {
				value = value + header.substring(i);
				i = header.length();
			} else {
				value = value + header.substring(i, j);
				i = j + 2;
				if (i < header.length() && !isWhitespace(header.charAt(i))) {
					value = value + "\r\n";	//not folded--restore line break
				}
			}
		}
		return(value);
	}
}
