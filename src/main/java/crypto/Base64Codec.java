/*
 * Converts between strings, bytes and packed integers, splits and joins text, and builds or reads
 * PEM blocks. Each member is static, and the class shares no mutable state beyond its constant
 * arrays. The encode and decode helpers each set up a fresh MultiFormatCodec: setters first, then
 * one encode() or decode() call, then the result is read. On a CryptoException they return
 * EMPTY_BYTES instead. To compare certificates, sameCertificate runs both inputs through
 * extractPemBlock, which finds the body, slices it with copyRange and may pass it through
 * encodeBlocks before the byte comparison.
 */
package crypto;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.UUID;
import java.util.Vector;

/**
 * Provides encoding, decoding, and parsing helpers for cryptographic payloads.
 */
public class Base64Codec extends TextConstants
{
    static final byte[] BEGIN_CERT_MARKER = stringToLatin1Bytes("-----BEGIN CERTIFICATE-----");
    static final byte[] END_CERT_MARKER = stringToLatin1Bytes("-----END CERTIFICATE-----");	
    static final String[] CHARSET_NAMES = {"ISO-2022-JP", "UTF-8", "SHIFT_JIS", "EUC-JP"};

	public static char charAt(StringBuffer sb, int pos)
	{
		return sb.charAt(pos);
	}

	/**
	 * The input is taken in the platform default charset and the result is read back in it, unlike
	 * transformUtf8, which uses UTF-8 both ways.
	 */
	static String transformString(int format, String s)
	{
		byte[] bytes = s.getBytes();
		return bytesToDefaultString(decodeBlocks(format, bytes, bytes.length));
	}

	/**
	 * The value is first cut to its low four bytes, big-endian, so bits above 32 are lost before
	 * the hex step.
	 */
	static String encodeLong(long value, boolean asSigned)
	{
		return bytesToDefaultString(MultiFormatCodec.encodeHexBytes(longToBytes(value, 4), asSigned));	 
	}

	public static String substringFrom(String s, int idx)
	{
		return s.substring(idx);
	}

	public static String substringOf(StringBuffer sb, int startIdx, int endIdx)
	{
		return sb.substring(startIdx, endIdx);
	}

	/**
	 * Decodes the bytes with the given charset, falling back to ISO-8859-1.
	 */
	static String decodeWithCharset(byte[] inBytes, int availLen, String encoding)
	{
		String result;

		// A zero length returns "" before the charset is checked, so a bad encoding name is
		// ignored here.
		if (availLen == 0)
		{
			result = "";
		}
		else
		{
			if (encoding != null && encoding.length() > 0)
			{
				try
				{
					// If the charset name is unknown or the constructor throws, control falls
					// through to the Latin-1 decode below.
					return new String(inBytes, 0, availLen, encoding);
				}
				catch (Exception e)
				{
					// fall back to ISO-8859-1 below
				}
			}

			result = bytesToLatin1(inBytes, 0, availLen);
		}

		return result;
	}

	public static String joinWith(String[] items, String delimiter)
	{
		StringBuffer sb = new StringBuffer();
		int i;

		// The delimiter goes only between items: {"a","b","c"} with "," gives "a,b,c", and an
		// empty array gives "".
		for (i = 0; i < items.length; i++)
		{
			sb.append(items[i] + (i < items.length - 1 ? delimiter : ""));
		}

		return sb.toString();
	}

	/**
	 * Writes the value big-endian into the given range.
	 */
	public static void writeLongBytes(long value, byte[] to, int startIdx, int len)
	{
		// Fills from the last index backwards, so 0x0102 with len 4 gives 00 00 01 02. Higher
		// bytes that do not fit are dropped, and the signed shift fills negative values with 0xFF.
		for (int i = startIdx + len - 1; i >= startIdx; i--)
		{
			to[i] = (byte) (value & 0xFF);
			value = value >> 8;
		}
	}	

	static boolean sameCertificate(byte[] certBytes1, byte[] certBytes2)
	{
		boolean sameCert = false;

		certBytes1 = extractPemBlock(certBytes1, "CERTIFICATE");
		certBytes2 = extractPemBlock(certBytes2, "CERTIFICATE");
		sameCert = ByteBuilder.equalsBytes(certBytes1, certBytes2);

		return sameCert;
	}

	static byte[] encodeWithMode(int format, byte[] input)
	{
		return encodeBlocks(format, input, input.length);
	}

	/**
	 * Calls the codec's decode() and returns getEncodedData(), which is the reverse pairing from
	 * decodeBlocks. Progress reporting is turned off for this call.
	 */
	private static byte[] encodeBlocks(int format, byte[] input, int len)
	{
		MultiFormatCodec codec;		
		codec = new MultiFormatCodec(new Object());
		codec.disableProgress();
		codec.setDecodeBytes(input, len);
		codec.setFormat(format);

		try
		{
			codec.decode();
		}

		catch (CryptoException e)
		{
			return EMPTY_BYTES;
		}

		return codec.getEncodedData();
	}

	public static byte[] longToBytes(long value, int len)
	{
		byte[] result = new byte[len];
		writeLongBytes(value, result, 0, len);
		return result;
	}

	static byte[] encodeBytes(byte[] input, int len)
	{
		return encodeMimeBase64(input, len, false);
	}

	/**
	 * Copies a range of the array, clamping offset and length to its bounds.
	 */
	public static byte[] copyRange(byte[] arr, int offset, int len)
	{
		byte[] result;
		int safeOffset = offset;

		if (arr == null)
		{
			result = EMPTY_BYTES;
		}
		else
		{
			// Offsets are clamped into 0..length: on a 10-byte array, offset -3 becomes 0 and
			// offset 12 becomes 10.
			if (safeOffset < 0)
			{
				safeOffset = 0;
			}
			else if (safeOffset > arr.length)
			{
				safeOffset = arr.length;
			}

			if (len < 0)
			{
				len = 0;
			}

			// The length is shortened to what remains, so offset 8 with len 5 on 10 bytes copies 2
			// bytes, and offset 10 gives an empty array.
			if (safeOffset + len > arr.length)
			{
				len = arr.length - safeOffset;
			}

			result = copyOfRange(arr, safeOffset, len);
		}

		return result;
	}

	/**
	 * The wrap flag goes to setBase64LineBreak with a line length of 76. encodeBytes passes false,
	 * while encodeWrapped and toMimeString pass true.
	 */
	private static byte[] encodeMimeBase64(byte[] input, int len, boolean wrap)
	{
		MultiFormatCodec codec;
		codec = new MultiFormatCodec(new Object());
		codec.setBase64LineBreak(wrap);
		codec.clearUpperCase();
		codec.setEncodeBytes(input, len);
		codec.setFormat(1);
		codec.setLineLength(76);

		try
		{
			codec.encode();
		}

		catch (CryptoException e)
		{
			return EMPTY_BYTES;
		}

		return codec.getDecodedData();
	}

	/**
	 * Wraps the data in PEM BEGIN/END lines for the given block name.
	 */
	static byte[] wrapPem(byte[] data, String name)
	{
		byte[] result;
		String leadingBreak = "";

		if (data == null || data.length == 0)
		{
			result = EMPTY_BYTES;
		}
		else
		{
			if (leadingBreak.length() > 0)
			{
				if (!leadingBreak.endsWith("\r\n"))
				{
					leadingBreak += "\r\n";
				}
			}

			String dashes = "";
			int idx;

			// Builds the five-dash run used on both sides of the BEGIN and END labels.
			for (idx = 0; idx < 5; idx++)
			{
				dashes = dashes + "-";
			}

			byte[] BEGIN_BLOCK_BYTES = stringToLatin1Bytes(dashes + "BEGIN " + name.toUpperCase() + dashes + "\r\n");
			byte[] END_BLOCK_BYTES = stringToLatin1Bytes(dashes + "END " + name.toUpperCase() + dashes + "\r\n");

			// binary data is converted to text before wrapping
			if (containsHighBit(data))
			{
				MultiFormatCodec codec;				
				codec = new MultiFormatCodec(new Object());
				codec.setEncodeBytes(data, data.length);
				codec.setFormat(1);
				codec.setLineLength(72);
				codec.encode();
				data = codec.getDecodedData();
			}

			// A CRLF is added only when the body does not already end with one, so the END line
			// always starts on a new line.
			byte[] trailingBreak = ByteBuilder.endsWith(data, CRLF) ? EMPTY_BYTES : CRLF;

			// The result is the BEGIN line with CRLF, the body, an optional CRLF, then the END
			// line with CRLF.
			result = new ByteBuilder().append(BEGIN_BLOCK_BYTES, BEGIN_BLOCK_BYTES.length)
					.appendString(leadingBreak)
					.append(data, data.length)
					.append(trailingBreak, trailingBreak.length)
					.append(END_BLOCK_BYTES, END_BLOCK_BYTES.length)
					.toByteArray();
		}

		return result;
	}

	public static String[] splitString(String s, String delims)
	{
		return splitWithTrim(s, delims, false);
	}

	/**
	 * Splits the string at any of the delimiter characters, skipping empty parts.
	 */
	public static String[] splitWithTrim(String s, String delims, boolean doTrim)
	{
		String[] result;

		if (s == null || s.length() == 0)
		{
			result = new String[0];
		}
		else
		{
			char[] sourceChars = s.toCharArray();
			char[] delimChars = delims.toCharArray();
			Vector list = new Vector();
			int i;
			int j;
			int startPos = 0;

			// Each source character is checked against every delimiter; on a match, the text from
			// startPos up to the delimiter becomes a candidate part.
			for (i = 0; i < sourceChars.length; i++)
			{
				int endPos = i;

				for (j = 0; j < delimChars.length; j++)
				{
					if (sourceChars[i] == delimChars[j])
					{
						int trimStart = startPos;
						int trimEnd = endPos;

						if (doTrim)
						{
							// Trimming moves trimStart forward and trimEnd back past whitespace,
							// so " a , b " with "," gives "a" and "b".
							while (trimStart < endPos && Character.isWhitespace(sourceChars[trimStart]))
							{
								trimStart++;
							}

							while (endPos > trimStart && Character.isWhitespace(sourceChars[trimEnd - 1]))
							{
								trimEnd--;
							}
						}

						// Parts that end up empty are skipped, so "a,,b" gives two parts. Without
						// trimming, a part of spaces alone is kept.
						if (trimStart != trimEnd)
						{
							list.add(s.substring(trimStart, trimEnd));
						}

						startPos = i + 1;
						break;
					}
				}
			}

			// The text after the last delimiter is handled here, because the loop only emits a
			// part when it reaches a delimiter.
			if (startPos < s.length())
			{
				String remainder = s.substring(startPos);

				if (doTrim)
				{
					remainder = remainder.trim();
				}

				if (remainder.length() > 0)
				{
					list.add(remainder);
				}
			}

			result = (String[]) list.toArray(new String[0]);
		}

		return result;
	}

	static String transformUtf8(int format, String s)
	{
		byte[] bytes = stringToUtf8Bytes(s);
		return bytesToTrimmedString(decodeBlocks(format, bytes, bytes.length));
	}

	public static String bufferSubstringFrom(StringBuffer sb, int startIdx)
	{
		return sb.substring(startIdx);
	}

	static String bytesToString(byte[] b, int offset, int len)
	{
		return new String(b, offset, len);
	}

	static String decodeBytes(byte[] input, String encoding)
	{
		return decodeWithCharset(input, input.length, encoding);
	}

	/**
	 * Writes the value little-endian into the given range.
	 */
	public static void writeLongForward(long value, byte[] to, int startIdx, int len)
	{
		// Writes from the lowest index up, so 0x0102 with len 4 gives 02 01 00 00.
		for (int i = startIdx; i < startIdx + len; i++)
		{
			to[i] = (byte) (value & 0xFF);
			value = value >> 8;
		}    
	}

	static boolean arraysEqual(byte[] iv1, byte[] iv2)
	{
		boolean result = false;

		// Two nulls count as equal; one null or a length mismatch gives false.
		if (iv1 == null && iv2 == null)
		{
			result = true;
		}
		else if (iv1 != null && iv2 != null && iv1.length == iv2.length)
		{
			result = true;

			for (int i = 0; i < iv1.length; i++)
			{
				if (iv1[i] != iv2[i])
				{
					result = false;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Returns the value little-endian in as few bytes as its high-order bytes allow (at least one).
	 */
	static byte[] intToMinBytes(int num)
	{
		int size = 4;
		int mask = 0xFF000000;

		// Drops zero high-order bytes while keeping at least one. For 0x1234, the masks 0xFF000000
		// and 0x00FF0000 both miss, 0x0000FF00 hits, so the result is {0x34, 0x12}. Zero gives
		// {0}, and a negative value keeps all four bytes.
		while (size > 1 && (mask & num) == 0)
		{
			size--;
			mask = mask >>> 8;
		}

		byte[] result = new byte[size];

		for (int i = 0; i < size; i++)
		{
			result[i] = (byte) num;
			num = num >>> 8;
		}

		return result;
	}

	static byte[] decodeWith(int format, byte[] input)
	{
		return decodeBlocks(format, input, input.length);
	}

	/**
	 * Calls the codec's encode() and returns getDecodedData(); transformWithMode uses it with
	 * format 8.
	 */
	private static byte[] decodeBlocks(int format, byte[] input, int len)
	{
		MultiFormatCodec codec;		
		codec = new MultiFormatCodec(new Object());
		codec.clearUpperCase();
		codec.setEncodeBytes(input, len);
		codec.setFormat(format);
		
		try
		{
			codec.encode();
		}
		catch (CryptoException e)
		{
			return EMPTY_BYTES;
		}
		return codec.getDecodedData();
	}

	static byte[] getBytesWithCharset(String s, String encoding)
	{
		try
		{
			// A null or empty encoding uses the platform default. An unsupported name is wrapped
			// in a CryptoException.
			return (encoding == null || encoding.length() == 0) ? s.getBytes() : s.getBytes(encoding);
		}

		catch (Exception e)
		{
			throw new CryptoException(e);
		}
	}

	public static byte[] emptyIfNull(byte[] data)
	{
		return data == null ? EMPTY_BYTES : data;
	}

	static byte[] transformWithMode(byte[] input, int len)
	{
		return decodeBlocks(8, input, len);
	}

	static int readBigEndianInt(byte[] b, int len)
	{
		int result = 0;
		int i = 0;

		// Always reads from index 0. Only the last four bytes read stay in the int, so {0x01,
		// 0x02} with len 2 gives 0x0102.
		while (len-- > 0)
		{
			result = result << 8 | b[i++] & 0xFF;
		}

		return result;
	}

	static String bytesToLatin1(byte[] b, int offset, int len)
	{
		String result;

		try
		{
			result = new String(b, offset, len, "ISO-8859-1");
		}
		catch (UnsupportedEncodingException e)
		{
			result = new String(b, offset, len);
		}

		return result;
	}

	public static boolean equalsIgnoreCaseOf(String s1, String s2)
	{
		return s1.equalsIgnoreCase(s2);
	}

	/**
	 * Returns the value as four big-endian bytes.
	 */
	static byte[] intToBytes(int value)
	{
		int valueSize = Math.min(4, 4);
		byte[] result = new byte[valueSize];

		// Fills from the last index back, so 0x01020304 gives {1, 2, 3, 4}.
		for (int i = 0; i < valueSize; i++)
		{
			result[valueSize - i - 1] = (byte) (value & 0xFF);
			value = value >> 8;
		}

		return result;
	}

	public static byte[] copyOrEmpty(byte[] b)
	{
		return (b == null) ? EMPTY_BYTES : copyOfRange(b, 0, b.length);
	}

	/**
	 * Extracts the body of a PEM block; if no BEGIN line is found, the data is tried as a file path.
	 */
	private static byte[] extractPemBlock(byte[] data, String name)
	{
		byte[] result;

		if (data == null || data.length == 0)
		{
			result = EMPTY_BYTES;
		}
		else
		{
			int startPos = 0;
			byte[] BEGIN_BLOCK_BYTES = stringToLatin1Bytes("-----BEGIN " + name.toUpperCase() + "-----");
			byte[] END_BLOCK_BYTES = stringToLatin1Bytes("-----END " + name.toUpperCase() + "-----");
			ByteBuilder builder = new ByteBuilder();

			builder.copyFrom(data, data.length);

			int startIdx = builder.indexOf(BEGIN_BLOCK_BYTES);

			// When no BEGIN line is found, the bytes are read as a path in the default charset. If
			// such a file exists, its whole contents replace data, and the search runs again on
			// them.
			if (startIdx == -1)
			{
				File f = new File(bytesToDefaultString(data));

				if (f.exists())
				{
					try
					{
						InputStream fin = new BufferedInputStream(new FileInputStream(f));
						data = new byte[(int) f.length()];

						int len;
						int offset = 0;

						while ((len = fin.read(data, offset, data.length - offset)) > 0)
						{
							offset += len;
						}

						fin.close();

						builder.copyFrom(data, data.length);
					}

					catch (IOException e)
					{
						// A read failure yields an empty array instead of propagating the
						// exception.
						return EMPTY_BYTES;
					}
				}

				startIdx = builder.indexOf(BEGIN_BLOCK_BYTES);
			}

			if (startIdx >= 0)
			{
				// The body starts just past the BEGIN label; when no label is found, it starts at
				// 0.
				startPos = startIdx + BEGIN_BLOCK_BYTES.length;
			}
			else if (startIdx >= 0)
			{
				startPos = startIdx;
			}

			int endIdx = builder.indexOfFrom(END_BLOCK_BYTES, startPos);

			// A missing END label gives -1, which is below startPos, so the body runs to the end
			// of the data.
			if (endIdx < startPos)
			{
				endIdx = data.length;
			}

			result = copyRange(data, startPos, endIdx - startPos);

			// A body with no high-bit byte is treated as text and passed through encodeBlocks in
			// format 1. A binary body is returned as sliced.
			if (!containsHighBit(result))
			{
				result = encodeBlocks(1, result, result.length);
			}
		}

		return result;
	}

	public static byte[] concatBytes(byte[] b1, byte[] b2)
	{
		byte[] result = new byte[b1.length + b2.length];
		NetUtils.copyBytes(b1, 0, result, 0, b1.length);
		NetUtils.copyBytes(b2, 0, result, b1.length, b2.length);
		return result;
	}

	/**
	 * Reads up to len bytes big-endian, stopping at the end of the array.
	 */
	public static long readLongBytes(byte[] b, int offset, int len)
	{
		long result = 0;

		// Stops early at the array end without padding, so asking for 4 bytes with only 2 left
		// gives a 2-byte value.
		while (len-- > 0 && offset < b.length)
		{
			result = result << 8 | b[offset++] & 0xFF;
		}

		return result;
	}

	static String toHexByte(int value)
	{
		try
		{
			String hexByte = Integer.toHexString(value).toUpperCase();

			// Keeps at most two characters: 5 gives "05", and 0x1AB gives its first two digits,
			// "1A".
			if (hexByte.length() > 2)
			{
				hexByte = hexByte.substring(0, 2);
			}
			else if (hexByte.length() < 2)
			{
				hexByte = "0" + hexByte;
			}

			return hexByte;    
		}
		catch (Exception e)
		{
			throw new CryptoException(202, "Invalid argument.");
		}
	}

	private static String decodeUtf8(byte[] b, int len)
	{
		String result;

		try
		{
			result = new String(b, 0, len, "UTF8");
		}
		catch (UnsupportedEncodingException e)
		{
			result = new String(b, 0, len);
		}

		return result;
	}

	public static byte[] oneBytes()
	{
		// Returns {0, 0, 0, 1}.
		return longToBytes(0x01, 4);
	}

	static byte[] transformWithOne(byte[] input)
	{
		return encodeBlocks(0x01, input, input.length);
	}

	/**
	 * Reads len bytes little-endian starting at offset, if they fit in the array.
	 */
	public static long readLongChecked(byte[] input, int offset, int len)
	{
		long result = 0;

		// Bytes are read from the highest index down, so {0x01, 0x02} at offset 0 with len 2 gives
		// 0x0201. If offset+len exceeds the array, the loop never runs and the result is 0.
		while (len > 0 && offset + len <= input.length)
		{
			result = result << 8 | input[offset + len - 1] & 0xFF;
			len--;
		}

		return result;
	}

	public static String randomUuid()
	{
		return UUID.randomUUID().toString();
	}

	static String toHexString(int value)
	{
		return Integer.toHexString(value);
	}

	public static String nullToEmpty(String s)
	{
		return s == null ? "" : s;
	}

	static byte[] encodeWrapped(byte[] input)
	{
		return encodeMimeBase64(input, input.length, true);
	}

	/**
	 * Replaces any trailing line breaks with a single CRLF; blank input gives "".
	 */
	static String ensureTrailingCrlf(String s)
	{
		if (s == null || s.length() == 0)
		{
			return "";
		}

		int temp;

		// Scans back past every CR and LF, so "abc\n\n" gives "abc\r\n". Input made only of line
		// breaks gives "".
		for (temp = s.length() - 1; temp >= 0; temp--)
		{
			if (s.charAt(temp) != '\r' && s.charAt(temp) != '\n')
			{
				return s.substring(0, temp + 1) + "\r\n";
			}
		}

		return "";
	}

	static String toMimeString(byte[] input)
	{
		return bytesToDefaultString(encodeMimeBase64(input, input.length, true));
	}

	private static byte[] copyOfRange(byte[] s, int startIdx, int len)
	{
		byte[] result = new byte[len];
		NetUtils.copyBytes(s, startIdx, result, 0, len);
		return result;
	}

	static String toSpacedHex(byte[] blob)
	{
		String result;

		if (blob == null)
		{
			result = "";
		}
		else
		{
			StringBuffer sb = new StringBuffer();
			int i;

			for (i = 0; i < blob.length; i++)
			{
				// Masking with 0xFF keeps each value within two hex digits, so {0x0A, 0xFF} gives
				// "0A FF".
				sb.append(toHexByte(blob[i] & 0xFF));

				if (i < blob.length - 1)
				{
					sb.append(" ");
				}
			}

			result = sb.toString();
		}

		return result;
	}

	static byte[] toEncodedBytes(String s)
	{
		// Latin-1 maps characters above U+00FF to '?' before the codec sees them.
		byte[] asBytes = stringToLatin1Bytes(s);
		return encodeBlocks(0x01, asBytes, asBytes.length);
	}

	static String encodeUtf8Base64(String s)
	{
		byte[] temp;
		temp = stringToUtf8Bytes(s);
		return bytesToTrimmedString(encodeBlocks(1, temp, temp.length));    
	}

	static byte[] wrapCertificate(byte[] data)
	{
		return wrapPem(data, "CERTIFICATE");
	}

	static String encodeBase64Compact(String s)
	{
		byte[] b = s.getBytes();
		// Removes every CRLF pair from the codec output, giving one unbroken line.
		return bytesToDefaultString(decodeBlocks(0x01, b, b.length)).replaceAll("\r\n", "");
	}

	/**
	 * Checks the first 5000 bytes for any byte with the high bit set.
	 */
	static boolean containsHighBit(byte[] data)
	{
		boolean result = false;
		// Only the first 5000 bytes are checked, so later high-bit bytes do not count. A negative
		// Java byte means 0x80 or above.
		int len = Math.min(5000, data.length);
		int i;

		for (i = 0; i < len; i++)
		{
			if (data[i] < 0)
			{
				result = true;
				break;
			}
		}

		return result;
	}

	static int parseIntOrError(String s)
	{
		int result;

		try
		{
			// Surrounding whitespace is trimmed first, so " 42 " parses as 42. Any failure becomes
			// a CryptoException with code 202 and carries the cause's message.
			result = Integer.parseInt(s.trim());
		}

		catch (Exception e)
		{
			String alertMessage = "Error parsing integer: " + CryptoException.messageOf(e);
			throw new CryptoException(202, alertMessage);
		}

		return result;
	}

	static String bytesToDefaultString(byte[] data)
	{
		return new String(data);
	}

	static String bytesToLatin1String(byte[] data)
	{
		String result;

		try
		{
			result = new String(data, "ISO-8859-1");
		}
		catch (UnsupportedEncodingException e)
		{
			result = new String(data);
		}

		return result;
	}

	static byte[] stringToBytes(String s)
	{
		return s.getBytes();
	}

	/**
	 * Decodes UTF-8, dropping a single trailing zero byte.
	 */
	static String bytesToTrimmedString(byte[] data)
	{
		// Only one trailing zero is dropped: {0x41, 0x00} gives "A", and two trailing zeros leave
		// one.
		boolean endsWithNull = data != null && data.length > 0 && data[data.length - 1] == 0;
		return endsWithNull ? decodeUtf8(data, data.length - 1) : decodeUtf8(data, data.length);
	}

	static byte[] stringToLatin1Bytes(String s)
	{
		byte[] result;

		try
		{
			result = s.getBytes("ISO-8859-1");
		}

		catch (UnsupportedEncodingException e)
		{
			result = s.getBytes();
		}

		return result;
	}

	static byte[] stringToUtf8Bytes(String s)
	{
		byte[] result;

		try
		{
			result = s.getBytes("UTF8");
		}
		catch (UnsupportedEncodingException e)
		{
			result = s.getBytes();
		}

		return result;
	}

	static long parseHexInt(String s)
	{
		// Parses with int range before widening, so values above 0x7FFFFFFF such as "FFFFFFFF"
		// throw a NumberFormatException here but parse in parseHexLong.
		return Integer.parseInt(s, 16);
	}

	static long parseHexLong(String s)
	{
		return Long.parseLong(s, 16);
	}    

	public static long parseDecimalLong(String s)
	{
		return Long.parseLong(s, 10);
	}

	public static boolean isNullOrEmpty(String s)
	{
		return s == null || s.length() <= 0;
	}
}
