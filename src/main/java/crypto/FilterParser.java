/*
 * Turns an LDAP string filter such as (&(cn=a*)(ou=x)) into a DerStream encoding. parseFilter
 * reads the opening parenthesis and operator. For &, | and ! it walks each balanced parenthesised
 * subfilter, hands it to a new FilterParser over the same array, and writes the results in order.
 * Any other start is a single comparison handled by parseFilterItem. position is the cursor both
 * methods advance, and the result is cached so repeated parseFilter calls return the same stream.
 * Running past the end of the data becomes CryptoException 335.
 */
package crypto;

import java.io.ByteArrayOutputStream;

final class FilterParser {
	private DerStream result = null;
	private byte[] data;
	private int position;

	FilterParser (byte[] data, int offset) {
		this.data = data;
		this.position = offset;
	}

	/**
	 * Reads one comparison starting at the attribute name. The byte before = picks the kind: : for
	 * extensible match, <, > and ~ for ordering and approximate, anything else for equality.
	 * Example: cn=ab*c*d) writes cn, then ab as initial (128), c as any (129) and d as final
	 * (130), and tags the item 164.
	 */
	private DerStream parseFilterItem () {
		//Filter tags: 135 present, 163 equality, 164 substrings, 165 greater-or-equal, 166 less-or-equal, 168 approximate, 169 extensible.
		int lastChar = 0;
		int startIndex = this.position;
		DerStream item = new DerStream();

		try {
			DerStream subfilter = null;
			ByteArrayOutputStream currentStream;
			int i;
			byte c;

			while (data[position] != '=') {
				position++;
			}
			switch (data[position - 1]) {
				case ':':
					//Extensible match.
					String st = Base64Codec.bytesToLatin1(data, startIndex, position - 1 - startIndex);
					String st2 = Base64Codec.bytesToLatin1(data, position + 1, data.length - (position + 1));
					String value;

					//If RFC2254-formatted, strip trailers.
					if (st2.indexOf(")") > 0) {
						value = st2.substring(0, st2.indexOf(")"));
					} else {
						value = st2;
					}

					String matchingRule;
					String attributeDescription;
					boolean dnAttributes = false;
					if (st.indexOf(":dn") >= 0) {
						dnAttributes = true;
					}

					i = st.indexOf(":dn");
					if (dnAttributes) {
						attributeDescription = st.substring(0, i);
						matchingRule = st.substring(Math.min(i + 4, st.length()));
					} else {
						i = st.indexOf(":");
						if (i >= 0) {
							attributeDescription = st.substring(0, i);
							matchingRule = st.substring(i + 1);
						} else {
							attributeDescription = st;
							matchingRule = "";
						}
					}
					if (matchingRule.length() > 0) {
						item.writeOctets(Base64Codec.stringToLatin1Bytes(matchingRule), 129);
					}
					if (attributeDescription.length() > 0) {
						item.writeOctets(Base64Codec.stringToLatin1Bytes(attributeDescription), 130);
					}
					item.writeOctets(Base64Codec.stringToLatin1Bytes(value), 131);
					item.writeBoolean(dnAttributes, 132);

					item.tagNumber = 169;
					DerStream enclosingSequence = new DerStream();
					enclosingSequence.writeStream(item);
					return enclosingSequence;

				case '<':
					lastChar = 166;
					break;
				case '>':
					lastChar = 165;
					break;
				case '~':
					lastChar = 168;
					break;
			}
			int endIndex;
			// For <, > and ~ the operator byte sits before = and is left out of the attribute
			// name; equality copies everything up to =.
			if (lastChar == 0) {
				endIndex = position;
			} else {
				endIndex = position - 1;
			}
			byte[] itemValue = new byte[endIndex - startIndex];
			System.arraycopy(data, startIndex, itemValue, 0, endIndex - startIndex);
			item.writeOctets(itemValue, 4);
			position++;

			//Read the value, which may be split into substrings by asterisks.
			byte[] tempValue;
			DerStream enclosingSequence;
			currentStream = new ByteArrayOutputStream();
			while (true) {
				c = data[position++];

				// A * right after = means present (135), and a later byte turns that into
				// substrings with no initial part. Text before the first * becomes the initial
				// substring; text between later asterisks becomes any parts, with empty ones
				// skipped.
				if (c == '*') {
					switch (lastChar) {

						case 0:
							lastChar = 135;
							break;

						case 135:
							lastChar = 164;
							break;

						case 163:
							//Initial substring.
							subfilter = new DerStream();
							subfilter.writeOctets(currentStream.toByteArray(), 128);
							lastChar = 164;
							break;

						case 164:
							//Write current stream.
							tempValue = currentStream.toByteArray();
							if (tempValue.length > 0) {
								subfilter.writeOctets(tempValue, 129);
							}
							break;

						default:
							throw new CryptoException(335, "Error in filter.");
					}

					currentStream = new ByteArrayOutputStream();
					continue;
				}

				//If not an asterisk, then...
				if (c == ')') {
					//Finish current item and return to next level.
					switch (lastChar) {
						// A present filter carries only the attribute name, written under tag 135
						// in a new stream instead of the item.
						case 135:
							enclosingSequence = new DerStream();
							enclosingSequence.writeOctets(itemValue, lastChar);
							return enclosingSequence;
						case 163:
						case 165:
						case 166:
						case 168:
							item.writeOctets(currentStream.toByteArray(), 4);
							break;
						// Text after the last * is the final part, and the collected parts go in
						// as a sequence (48).
						case 164:
							tempValue = currentStream.toByteArray();
							if (tempValue.length > 0) {
								subfilter.writeOctets(tempValue, 130);
							}

							subfilter.tagNumber = 48;
							item.writeStream(subfilter);
							break;
					}
					item.tagNumber = lastChar;
					return item;
				}

				switch (lastChar) {
					case 0:
						lastChar = 163;
						break;
					case 135:
						subfilter = new DerStream();
						lastChar = 164;
						break;
				}

				// A backslash followed by a hex digit is read as a two-digit hex escape; otherwise
				// the next byte is taken literally, so an escaped ) or * neither ends nor splits
				// the value.
				if (c == '\\') {
					if (data[position] >= '0' && data[position] <= '9' || data[position] >= 'A' && data[position] <= 'F' || data[position] >= 'a' && data[position] <= 'f') {
						//Hex character.
						c = MultiFormatCodec.decodeHexByte(data, position);
						position += 2;
					} else {
						c = data[position++];
					}
				}

				//Write current stream.
				currentStream.write(c);
			}

		} catch (ArrayIndexOutOfBoundsException ae) {
			throw new CryptoException(335, "Error in filter: " + CryptoException.messageOf(ae));
		}
	}

	final DerStream parseFilter () {
		if (result == null) {
			try {
				byte c;
				int i;

				if (data[position++] != '(') {
					throw new CryptoException(335, "Error in filter.");
				}

				result = new DerStream();

				// &, | and ! map to tags 160, 162 and 161. The tag is set only after every
				// subfilter has been written.
				switch (data[position]) {
					case '&': //and
						i = 160;
						break;
					case '!': //not
						i = 162;
						break;
					case '|': //or
						i = 161;
						break;
					default:
						//Simple filter item.
						result.writeStream(parseFilterItem());
						return result;
				}

				//Tree branch -- get and recursively parse subfilters.
				position++;

				while (true) {
					//Forward to first char after whitespace, if any.
					while (((char) data[position] == ' ') || ((char) data[position] >= '\t' && (char) data[position] <= '\r')) {
						position++;
					}

					//Parse subfilter (if any).
					int subNesting = 0;
					FilterParser subParser;
					int filterStart = position;

					// Anything other than ( after whitespace, normally the closing ), ends the
					// list.
					if (data[position] != '(') {
						//No further subfilters.
						subParser = null;
					} else {
						//Advance to end of subfilter "(...)" set, resetting depth count.
						do {
							if (position >= data.length) {
								throw new CryptoException(335, "Error in filter.");
							}
							c = data[position++];

							switch (c) {
								case '(':
									subNesting++;
									break;
								case ')':
									subNesting--;
									break;
								case '\\':
									position++;
									break;
							}
						} while (subNesting != 0);

						//Now parse out subfilter found.
						subParser = new FilterParser(data, filterStart);
					}

					if (subParser != null) {
						result.writeStream(subParser.parseFilter());
					} else {
						result.tagNumber = i;
						break;
					}
				}
			} catch (ArrayIndexOutOfBoundsException ae) {
				throw new CryptoException(335, "Error in filter: " + CryptoException.messageOf(ae));
			}
		}
		return result;
	}
}
