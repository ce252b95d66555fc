/*
 * Converts byte data to and from uuencode, base64, quoted-printable, URL escaping, ISO-2022-JP,
 * yEnc, hex, XML entities, UTF-7 and base32, and computes MD5, SHA1 and keyed HMAC digests. Every
 * operation goes through runOperation. It picks an input (a caller stream, a file or an in-memory
 * buffer) and an output, records the input size for progress reporting, then dispatches on format
 * to one private routine that reads the input field and writes the output field. Decoding reads
 * decodedData and leaves an in-memory result in encodedData; encoding reads encodedData and leaves
 * its result in decodedData. The lookup tables are static but filled by the constructor. The
 * uuencode and quoted-printable routines share readBuffer, the two line buffers and the
 * readPosition and outputLength cursors, so one instance runs one operation at a time, which
 * operationState enforces.
 */
package crypto;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

/** Encodes and decodes data in the uuencode, base64, quoted-printable, URL, ISO-2022-JP, yEnc,
hex, XML entity, UTF-7 and base32 formats, and computes MD5, SHA1 and HMAC digests. */
public final class MultiFormatCodec extends SessionBase2
{
	/** Base64 encoding table */
	private static final char[] base64EncodeTable = new char[64];
	/** Base32 encoding table */
	private static final char[] base32EncodeTable = new char[64];
	/** Base64 decoding table */
	private static final byte[] base64DecodeTable = new byte[128];
	/** Base32 decoding table */
	private static final byte[] base32DecodeTable = new byte[256];
	/**
	 * Bounds checked before indexing the decode tables. For base64 the bound is 128, so only 7-bit
	 * characters are looked up. The 256-entry base32 table is two 128-entry halves, and
	 * decodeBase32 compares against half of this length.
	 */
	private static final int base64DecodeTableLength = base64DecodeTable.length;
	private static final int base32DecodeTableLength = base32DecodeTable.length;

	/**
	 * Nibble-to-digit tables indexed by a 4-bit value. Quoted-printable output always uses the
	 * upper-case table; hex and URL encoding choose a table by upperCaseHex.
	 */
	private static final char[] hexLowerDigits = { '0', '1', '2', '3', '4', '5', '6', '7',
			'8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	private static final char[] hexUpperDigits = { '0', '1', '2', '3', '4', '5', '6', '7',
			'8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	/** HMAC private key. */
	private byte[] hmacKey = EMPTY_BYTES;
	/** HMAC algorithm. Can be SHA1. */
	private String hmacAlgorithm = "SHA1";

	/**
	 * Sets up the per-instance working buffers and then rewrites the shared static lookup tables.
	 * Every construction writes the same values, but no table-driven encoding or decoding works
	 * until the first instance has been built.
	 */
	public MultiFormatCodec(final Object owner)
	{
		super(owner);

		// Two line buffers let flushLine move the overflow of a long quoted-printable line into
		// the other buffer while the current one is written. A line never grows past 79 characters
		// before a flush, so 100 bytes also leaves room for a soft-break '=', an escaped trailing
		// blank and CRLF.
		this.lineBuffers = new byte[2][];

		this.lineBuffers[0] = new byte[100];
		this.lineBuffers[1] = new byte[100];
		// 63 bytes hold one full uuencoded line: a length character, 60 data characters and CRLF
		// for 45 input bytes. The uuencode encoder reads at most 45 raw bytes into it, while
		// readUuHeader and the uudecoder use it as a sliding window over the input.
		this.readBuffer = new byte[63];
		// lineBuffer always points at the buffer that bufferIndex selects; flushLine switches both
		// together.
		this.lineBuffer = this.lineBuffers[this.bufferIndex];

		// Standard base64 alphabet indexed by the 6-bit value, so 0 gives 'A', 26 gives 'a', 52
		// gives '0', 62 gives '+' and 63 gives '/'.
		base64EncodeTable[0] = 'A';
		base64EncodeTable[1] = 'B';
		base64EncodeTable[2] = 'C';
		base64EncodeTable[3] = 'D';
		base64EncodeTable[4] = 'E';
		base64EncodeTable[5] = 'F';
		base64EncodeTable[6] = 'G';
		base64EncodeTable[7] = 'H';
		base64EncodeTable[8] = 'I';
		base64EncodeTable[9] = 'J';
		base64EncodeTable[10] = 'K';
		base64EncodeTable[11] = 'L';
		base64EncodeTable[12] = 'M';
		base64EncodeTable[13] = 'N';
		base64EncodeTable[14] = 'O';
		base64EncodeTable[15] = 'P';
		base64EncodeTable[16] = 'Q';
		base64EncodeTable[17] = 'R';
		base64EncodeTable[18] = 'S';
		base64EncodeTable[19] = 'T';
		base64EncodeTable[20] = 'U';
		base64EncodeTable[21] = 'V';
		base64EncodeTable[22] = 'W';
		base64EncodeTable[23] = 'X';
		base64EncodeTable[24] = 'Y';
		base64EncodeTable[25] = 'Z';
		base64EncodeTable[26] = 'a';
		base64EncodeTable[27] = 'b';
		base64EncodeTable[28] = 'c';
		base64EncodeTable[29] = 'd';
		base64EncodeTable[30] = 'e';
		base64EncodeTable[31] = 'f';
		base64EncodeTable[32] = 'g';
		base64EncodeTable[33] = 'h';
		base64EncodeTable[34] = 'i';
		base64EncodeTable[35] = 'j';
		base64EncodeTable[36] = 'k';
		base64EncodeTable[37] = 'l';
		base64EncodeTable[38] = 'm';
		base64EncodeTable[39] = 'n';
		base64EncodeTable[40] = 'o';
		base64EncodeTable[41] = 'p';
		base64EncodeTable[42] = 'q';
		base64EncodeTable[43] = 'r';
		base64EncodeTable[44] = 's';
		base64EncodeTable[45] = 't';
		base64EncodeTable[46] = 'u';
		base64EncodeTable[47] = 'v';
		base64EncodeTable[48] = 'w';
		base64EncodeTable[49] = 'x';
		base64EncodeTable[50] = 'y';
		base64EncodeTable[51] = 'z';
		base64EncodeTable[52] = '0';
		base64EncodeTable[53] = '1';
		base64EncodeTable[54] = '2';
		base64EncodeTable[55] = '3';
		base64EncodeTable[56] = '4';
		base64EncodeTable[57] = '5';
		base64EncodeTable[58] = '6';
		base64EncodeTable[59] = '7';
		base64EncodeTable[60] = '8';
		base64EncodeTable[61] = '9';
		base64EncodeTable[62] = '+';
		base64EncodeTable[63] = '/';
		// Reverse map indexed by character code. Alphabet characters give their 6-bit value and -1
		// marks characters that are skipped or rejected. '=' (code 61) gives 99, the marker
		// decodeBase64Stream uses to detect padding. For example 'T' (84) maps to 19 and 'a' (97)
		// maps to 26.
		base64DecodeTable[0] = -1;
		base64DecodeTable[1] = -1;
		base64DecodeTable[2] = -1;
		base64DecodeTable[3] = -1;
		base64DecodeTable[4] = -1;
		base64DecodeTable[5] = -1;
		base64DecodeTable[6] = -1;
		base64DecodeTable[7] = -1;
		base64DecodeTable[8] = -1;
		base64DecodeTable[9] = -1;
		base64DecodeTable[10] = -1;
		base64DecodeTable[11] = -1;
		base64DecodeTable[12] = -1;
		base64DecodeTable[13] = -1;
		base64DecodeTable[14] = -1;
		base64DecodeTable[15] = -1;
		base64DecodeTable[16] = -1;
		base64DecodeTable[17] = -1;
		base64DecodeTable[18] = -1;
		base64DecodeTable[19] = -1;
		base64DecodeTable[20] = -1;
		base64DecodeTable[21] = -1;
		base64DecodeTable[22] = -1;
		base64DecodeTable[23] = -1;
		base64DecodeTable[24] = -1;
		base64DecodeTable[25] = -1;
		base64DecodeTable[26] = -1;
		base64DecodeTable[27] = -1;
		base64DecodeTable[28] = -1;
		base64DecodeTable[29] = -1;
		base64DecodeTable[30] = -1;
		base64DecodeTable[31] = -1;
		base64DecodeTable[32] = -1;
		base64DecodeTable[33] = -1;
		base64DecodeTable[34] = -1;
		base64DecodeTable[35] = -1;
		base64DecodeTable[36] = -1;
		base64DecodeTable[37] = -1;
		base64DecodeTable[38] = -1;
		base64DecodeTable[39] = -1;
		base64DecodeTable[40] = -1;
		base64DecodeTable[41] = -1;
		base64DecodeTable[42] = -1;
		base64DecodeTable[43] = 62;
		base64DecodeTable[44] = -1;
		base64DecodeTable[45] = -1;
		base64DecodeTable[46] = -1;
		base64DecodeTable[47] = 63;
		base64DecodeTable[48] = 52;
		base64DecodeTable[49] = 53;
		base64DecodeTable[50] = 54;
		base64DecodeTable[51] = 55;
		base64DecodeTable[52] = 56;
		base64DecodeTable[53] = 57;
		base64DecodeTable[54] = 58;
		base64DecodeTable[55] = 59;
		base64DecodeTable[56] = 60;
		base64DecodeTable[57] = 61;
		base64DecodeTable[58] = -1;
		base64DecodeTable[59] = -1;
		base64DecodeTable[60] = -1;
		base64DecodeTable[61] = 99;
		base64DecodeTable[62] = -1;
		base64DecodeTable[63] = -1;
		base64DecodeTable[64] = -1;
		base64DecodeTable[65] = 0;
		base64DecodeTable[66] = 1;
		base64DecodeTable[67] = 2;
		base64DecodeTable[68] = 3;
		base64DecodeTable[69] = 4;
		base64DecodeTable[70] = 5;
		base64DecodeTable[71] = 6;
		base64DecodeTable[72] = 7;
		base64DecodeTable[73] = 8;
		base64DecodeTable[74] = 9;
		base64DecodeTable[75] = 10;
		base64DecodeTable[76] = 11;
		base64DecodeTable[77] = 12;
		base64DecodeTable[78] = 13;
		base64DecodeTable[79] = 14;
		base64DecodeTable[80] = 15;
		base64DecodeTable[81] = 16;
		base64DecodeTable[82] = 17;
		base64DecodeTable[83] = 18;
		base64DecodeTable[84] = 19;
		base64DecodeTable[85] = 20;
		base64DecodeTable[86] = 21;
		base64DecodeTable[87] = 22;
		base64DecodeTable[88] = 23;
		base64DecodeTable[89] = 24;
		base64DecodeTable[90] = 25;
		base64DecodeTable[91] = -1;
		base64DecodeTable[92] = -1;
		base64DecodeTable[93] = -1;
		base64DecodeTable[94] = -1;
		base64DecodeTable[95] = -1;
		base64DecodeTable[96] = -1;
		base64DecodeTable[97] = 26;
		base64DecodeTable[98] = 27;
		base64DecodeTable[99] = 28;
		base64DecodeTable[100] = 29;
		base64DecodeTable[101] = 30;
		base64DecodeTable[102] = 31;
		base64DecodeTable[103] = 32;
		base64DecodeTable[104] = 33;
		base64DecodeTable[105] = 34;
		base64DecodeTable[106] = 35;
		base64DecodeTable[107] = 36;
		base64DecodeTable[108] = 37;
		base64DecodeTable[109] = 38;
		base64DecodeTable[110] = 39;
		base64DecodeTable[111] = 40;
		base64DecodeTable[112] = 41;
		base64DecodeTable[113] = 42;
		base64DecodeTable[114] = 43;
		base64DecodeTable[115] = 44;
		base64DecodeTable[116] = 45;
		base64DecodeTable[117] = 46;
		base64DecodeTable[118] = 47;
		base64DecodeTable[119] = 48;
		base64DecodeTable[120] = 49;
		base64DecodeTable[121] = 50;
		base64DecodeTable[122] = 51;

		// Entries 0 to 31 are the standard base32 alphabet, A-Z then 2-7; entries 32 to 63 are the
		// extended hex alphabet, 0-9 then A-V. encodeBase32 adds 32 to each 5-bit value to select
		// the second half, so value 12 gives 'M' normally and 'C' with the extended alphabet.
		base32EncodeTable[0] = 'A';
		base32EncodeTable[1] = 'B';
		base32EncodeTable[2] = 'C';
		base32EncodeTable[3] = 'D';
		base32EncodeTable[4] = 'E';
		base32EncodeTable[5] = 'F';
		base32EncodeTable[6] = 'G';
		base32EncodeTable[7] = 'H';
		base32EncodeTable[8] = 'I';
		base32EncodeTable[9] = 'J';
		base32EncodeTable[10] = 'K';
		base32EncodeTable[11] = 'L';
		base32EncodeTable[12] = 'M';
		base32EncodeTable[13] = 'N';
		base32EncodeTable[14] = 'O';
		base32EncodeTable[15] = 'P';
		base32EncodeTable[16] = 'Q';
		base32EncodeTable[17] = 'R';
		base32EncodeTable[18] = 'S';
		base32EncodeTable[19] = 'T';
		base32EncodeTable[20] = 'U';
		base32EncodeTable[21] = 'V';
		base32EncodeTable[22] = 'W';
		base32EncodeTable[23] = 'X';
		base32EncodeTable[24] = 'Y';
		base32EncodeTable[25] = 'Z';
		base32EncodeTable[26] = '2';
		base32EncodeTable[27] = '3';
		base32EncodeTable[28] = '4';
		base32EncodeTable[29] = '5';
		base32EncodeTable[30] = '6';
		base32EncodeTable[31] = '7';
		base32EncodeTable[32] = '0';
		base32EncodeTable[33] = '1';
		base32EncodeTable[34] = '2';
		base32EncodeTable[35] = '3';
		base32EncodeTable[36] = '4';
		base32EncodeTable[37] = '5';
		base32EncodeTable[38] = '6';
		base32EncodeTable[39] = '7';
		base32EncodeTable[40] = '8';
		base32EncodeTable[41] = '9';
		base32EncodeTable[42] = 'A';
		base32EncodeTable[43] = 'B';
		base32EncodeTable[44] = 'C';
		base32EncodeTable[45] = 'D';
		base32EncodeTable[46] = 'E';
		base32EncodeTable[47] = 'F';
		base32EncodeTable[48] = 'G';
		base32EncodeTable[49] = 'H';
		base32EncodeTable[50] = 'I';
		base32EncodeTable[51] = 'J';
		base32EncodeTable[52] = 'K';
		base32EncodeTable[53] = 'L';
		base32EncodeTable[54] = 'M';
		base32EncodeTable[55] = 'N';
		base32EncodeTable[56] = 'O';
		base32EncodeTable[57] = 'P';
		base32EncodeTable[58] = 'Q';
		base32EncodeTable[59] = 'R';
		base32EncodeTable[60] = 'S';
		base32EncodeTable[61] = 'T';
		base32EncodeTable[62] = 'U';
		base32EncodeTable[63] = 'V';
		// The lower 128 entries decode the standard alphabet by character code; only upper-case
		// letters and 2-7 are accepted. The upper 128 entries decode the extended hex alphabet at
		// character code plus 128, so '0' is found at 176 and 'V' at 214. In both halves '='
		// yields the padding marker 99.
		base32DecodeTable[0] = -1;
		base32DecodeTable[1] = -1;
		base32DecodeTable[2] = -1;
		base32DecodeTable[3] = -1;
		base32DecodeTable[4] = -1;
		base32DecodeTable[5] = -1;
		base32DecodeTable[6] = -1;
		base32DecodeTable[7] = -1;
		base32DecodeTable[8] = -1;
		base32DecodeTable[9] = -1;
		base32DecodeTable[10] = -1;
		base32DecodeTable[11] = -1;
		base32DecodeTable[12] = -1;
		base32DecodeTable[13] = -1;
		base32DecodeTable[14] = -1;
		base32DecodeTable[15] = -1;
		base32DecodeTable[16] = -1;
		base32DecodeTable[17] = -1;
		base32DecodeTable[18] = -1;
		base32DecodeTable[19] = -1;
		base32DecodeTable[20] = -1;
		base32DecodeTable[21] = -1;
		base32DecodeTable[22] = -1;
		base32DecodeTable[23] = -1;
		base32DecodeTable[24] = -1;
		base32DecodeTable[25] = -1;
		base32DecodeTable[26] = -1;
		base32DecodeTable[27] = -1;
		base32DecodeTable[28] = -1;
		base32DecodeTable[29] = -1;
		base32DecodeTable[30] = -1;
		base32DecodeTable[31] = -1;
		base32DecodeTable[32] = -1;
		base32DecodeTable[33] = -1;
		base32DecodeTable[34] = -1;
		base32DecodeTable[35] = -1;
		base32DecodeTable[36] = -1;
		base32DecodeTable[37] = -1;
		base32DecodeTable[38] = -1;
		base32DecodeTable[39] = -1;
		base32DecodeTable[40] = -1;
		base32DecodeTable[41] = -1;
		base32DecodeTable[42] = -1;
		base32DecodeTable[43] = -1;
		base32DecodeTable[44] = -1;
		base32DecodeTable[45] = -1;
		base32DecodeTable[46] = -1;
		base32DecodeTable[47] = -1;
		base32DecodeTable[48] = -1;
		base32DecodeTable[49] = -1;
		base32DecodeTable[50] = 26;
		base32DecodeTable[51] = 27;
		base32DecodeTable[52] = 28;
		base32DecodeTable[53] = 29;
		base32DecodeTable[54] = 30;
		base32DecodeTable[55] = 31;
		base32DecodeTable[56] = -1;
		base32DecodeTable[57] = -1;
		base32DecodeTable[58] = -1;
		base32DecodeTable[59] = -1;
		base32DecodeTable[60] = -1;
		base32DecodeTable[61] = 99;
		base32DecodeTable[62] = -1;
		base32DecodeTable[63] = -1;
		base32DecodeTable[64] = -1;
		base32DecodeTable[65] = 0;
		base32DecodeTable[66] = 1;
		base32DecodeTable[67] = 2;
		base32DecodeTable[68] = 3;
		base32DecodeTable[69] = 4;
		base32DecodeTable[70] = 5;
		base32DecodeTable[71] = 6;
		base32DecodeTable[72] = 7;
		base32DecodeTable[73] = 8;
		base32DecodeTable[74] = 9;
		base32DecodeTable[75] = 10;
		base32DecodeTable[76] = 11;
		base32DecodeTable[77] = 12;
		base32DecodeTable[78] = 13;
		base32DecodeTable[79] = 14;
		base32DecodeTable[80] = 15;
		base32DecodeTable[81] = 16;
		base32DecodeTable[82] = 17;
		base32DecodeTable[83] = 18;
		base32DecodeTable[84] = 19;
		base32DecodeTable[85] = 20;
		base32DecodeTable[86] = 21;
		base32DecodeTable[87] = 22;
		base32DecodeTable[88] = 23;
		base32DecodeTable[89] = 24;
		base32DecodeTable[90] = 25;
		base32DecodeTable[91] = -1;
		base32DecodeTable[92] = -1;
		base32DecodeTable[93] = -1;
		base32DecodeTable[94] = -1;
		base32DecodeTable[95] = -1;
		base32DecodeTable[96] = -1;
		base32DecodeTable[97] = -1;
		base32DecodeTable[98] = -1;
		base32DecodeTable[99] = -1;
		base32DecodeTable[100] = -1;
		base32DecodeTable[101] = -1;
		base32DecodeTable[102] = -1;
		base32DecodeTable[103] = -1;
		base32DecodeTable[104] = -1;
		base32DecodeTable[105] = -1;
		base32DecodeTable[106] = -1;
		base32DecodeTable[107] = -1;
		base32DecodeTable[108] = -1;
		base32DecodeTable[109] = -1;
		base32DecodeTable[110] = -1;
		base32DecodeTable[111] = -1;
		base32DecodeTable[112] = -1;
		base32DecodeTable[113] = -1;
		base32DecodeTable[114] = -1;
		base32DecodeTable[115] = -1;
		base32DecodeTable[116] = -1;
		base32DecodeTable[117] = -1;
		base32DecodeTable[118] = -1;
		base32DecodeTable[119] = -1;
		base32DecodeTable[120] = -1;
		base32DecodeTable[121] = -1;
		base32DecodeTable[122] = -1;
		base32DecodeTable[123] = -1;
		base32DecodeTable[124] = -1;
		base32DecodeTable[125] = -1;
		base32DecodeTable[126] = -1;
		base32DecodeTable[127] = -1;
		base32DecodeTable[128] = -1;
		base32DecodeTable[129] = -1;
		base32DecodeTable[130] = -1;
		base32DecodeTable[131] = -1;
		base32DecodeTable[132] = -1;
		base32DecodeTable[133] = -1;
		base32DecodeTable[134] = -1;
		base32DecodeTable[135] = -1;
		base32DecodeTable[136] = -1;
		base32DecodeTable[137] = -1;
		base32DecodeTable[138] = -1;
		base32DecodeTable[139] = -1;
		base32DecodeTable[140] = -1;
		base32DecodeTable[141] = -1;
		base32DecodeTable[142] = -1;
		base32DecodeTable[143] = -1;
		base32DecodeTable[144] = -1;
		base32DecodeTable[145] = -1;
		base32DecodeTable[146] = -1;
		base32DecodeTable[147] = -1;
		base32DecodeTable[148] = -1;
		base32DecodeTable[149] = -1;
		base32DecodeTable[150] = -1;
		base32DecodeTable[151] = -1;
		base32DecodeTable[152] = -1;
		base32DecodeTable[153] = -1;
		base32DecodeTable[154] = -1;
		base32DecodeTable[155] = -1;
		base32DecodeTable[156] = -1;
		base32DecodeTable[157] = -1;
		base32DecodeTable[158] = -1;
		base32DecodeTable[159] = -1;
		base32DecodeTable[160] = -1;
		base32DecodeTable[161] = -1;
		base32DecodeTable[162] = -1;
		base32DecodeTable[163] = -1;
		base32DecodeTable[164] = -1;
		base32DecodeTable[165] = -1;
		base32DecodeTable[166] = -1;
		base32DecodeTable[167] = -1;
		base32DecodeTable[168] = -1;
		base32DecodeTable[169] = -1;
		base32DecodeTable[170] = -1;
		base32DecodeTable[171] = -1;
		base32DecodeTable[172] = -1;
		base32DecodeTable[173] = -1;
		base32DecodeTable[174] = -1;
		base32DecodeTable[175] = -1;
		base32DecodeTable[176] = 0;
		base32DecodeTable[177] = 1;
		base32DecodeTable[178] = 2;
		base32DecodeTable[179] = 3;
		base32DecodeTable[180] = 4;
		base32DecodeTable[181] = 5;
		base32DecodeTable[182] = 6;
		base32DecodeTable[183] = 7;
		base32DecodeTable[184] = 8;
		base32DecodeTable[185] = 9;
		base32DecodeTable[186] = -1;
		base32DecodeTable[187] = -1;
		base32DecodeTable[188] = -1;
		base32DecodeTable[189] = 99;
		base32DecodeTable[190] = -1;
		base32DecodeTable[191] = -1;
		base32DecodeTable[192] = -1;
		base32DecodeTable[193] = 10;
		base32DecodeTable[194] = 11;
		base32DecodeTable[195] = 12;
		base32DecodeTable[196] = 13;
		base32DecodeTable[197] = 14;
		base32DecodeTable[198] = 15;
		base32DecodeTable[199] = 16;
		base32DecodeTable[200] = 17;
		base32DecodeTable[201] = 18;
		base32DecodeTable[202] = 19;
		base32DecodeTable[203] = 20;
		base32DecodeTable[204] = 21;
		base32DecodeTable[205] = 22;
		base32DecodeTable[206] = 23;
		base32DecodeTable[207] = 24;
		base32DecodeTable[208] = 25;
		base32DecodeTable[209] = 26;
		base32DecodeTable[210] = 27;
		base32DecodeTable[211] = 28;
		base32DecodeTable[212] = 29;
		base32DecodeTable[213] = 30;
		base32DecodeTable[214] = 31;
		base32DecodeTable[215] = -1;
		base32DecodeTable[216] = -1;
		base32DecodeTable[217] = -1;
		base32DecodeTable[218] = -1;
		base32DecodeTable[219] = -1;
		base32DecodeTable[220] = -1;
		base32DecodeTable[221] = -1;
		base32DecodeTable[222] = -1;
		base32DecodeTable[223] = -1;
		base32DecodeTable[224] = -1;
		base32DecodeTable[225] = -1;
		base32DecodeTable[226] = -1;
		base32DecodeTable[227] = -1;
		base32DecodeTable[228] = -1;
		base32DecodeTable[229] = -1;
		base32DecodeTable[230] = -1;
		base32DecodeTable[231] = -1;
		base32DecodeTable[232] = -1;
		base32DecodeTable[233] = -1;
		base32DecodeTable[234] = -1;
		base32DecodeTable[235] = -1;
		base32DecodeTable[236] = -1;
		base32DecodeTable[237] = -1;
		base32DecodeTable[238] = -1;
		base32DecodeTable[239] = -1;
		base32DecodeTable[240] = -1;
		base32DecodeTable[241] = -1;
		base32DecodeTable[242] = -1;
		base32DecodeTable[243] = -1;
		base32DecodeTable[244] = -1;
		base32DecodeTable[245] = -1;
		base32DecodeTable[246] = -1;
		base32DecodeTable[247] = -1;
		base32DecodeTable[248] = -1;
		base32DecodeTable[249] = -1;
		base32DecodeTable[250] = -1;
		base32DecodeTable[251] = -1;
		base32DecodeTable[252] = -1;
		base32DecodeTable[253] = -1;
		base32DecodeTable[254] = -1;
		base32DecodeTable[255] = -1;
	}

	/** Current operation pending. */
	private int operationState = 0;
	/** Input data for Decode or Encode. */
	InputStream input = null;
	/** Output data via Decode or Encode. */
	OutputStream output = null;
	/** Progress reporting step in percent; 0 disables progress reporting. */
	private int progressInterval = 1;
	/**
	 * Multiplier for the next progress threshold: a report is due once the percentage consumed
	 * reaches progressInterval times this value. runOperation resets it to 1 at the start of every
	 * run.
	 */
	private int progressCount = 1;
	/**
	 * Byte count from input.available() when an operation starts. A value of 0 turns progress off
	 * for that run, which also happens for empty input or when available() fails.
	 */
	private int totalInputSize = 0;
	/**
	 * Cleared by disableProgress; nothing in this class sets it back.
	 */
	private boolean progressEnabled = true;

	/** This property determines whether a file may be overwritten if it exists. */
	private boolean overwriteAllowed = false;
	/** Data format: 0 uuencode, 1 base64, 2 quoted-printable, 3 URL, 4 ISO-2022-JP, 5 yEnc,
	6 MD5, 7 SHA1, 8 hex, 9 XML entities, 10 HMAC, 12 UTF-7, 13 base32. */
	protected int format = 0;
	/** File name used in the uuencode and yEnc headers. */
	private String fileName = "";
	/** File mode for UU encoding. */
	private String fileMode = "755";
	/** Decode buffer: data to be decoded and the result of encoding. */
	private byte[] decodedData = EMPTY_BYTES;
	/** Encode buffer: data to be encoded and the result of decoding. */
	private byte[] encodedData = EMPTY_BYTES;
	/** File holding the encoded data: read by Decode, written by Encode. */
	private String inputFileName = "";
	/** File holding the decoded data: written by Decode, read by Encode. */
	private String outputFileName = "";
	/**
	 * Caller-supplied streams. When set, runOperation uses them in place of files and buffers and
	 * leaves inputOwned and outputOwned false, so closeStreams does not close them.
	 */
	private InputStream defaultInput = null;
	private OutputStream defaultOutput = null;
	/** Input stream is owned by the component. */
	private boolean inputOwned = false;
	/** Output stream is owned by the component. */
	private boolean outputOwned = false;
	/** Output goes to a file. */
	private boolean outputIsFile = false;

	/** Base64 output line length when line breaks are enabled. */
	private int lineLength = 76;
	private boolean lineWrapped = false;
	/** Maximum size of each output file written during encoding. */
	private long maxFileSize = 0L;

	/** Index of the active quoted-printable line buffer. */
	int bufferIndex = 0;
	/**
	 * Read cursor into readBuffer for the uuencode encoder and decoder, reset for every line.
	 */
	int readPosition = -1;
	/**
	 * Number of bytes currently held in lineBuffer. The quoted-printable encoder and flushLine
	 * carry it from line to line; uuencode and uudecode reset it for each line.
	 */
	int outputLength = -1;
	/**
	 * The two quoted-printable line buffers, swapped by flushLine.
	 */
	byte[][] lineBuffers = null;
	/** Raw input chunk used by uuencode and uudecode. */
	byte[] readBuffer = null;
	/** Output line being assembled. */
	byte[] lineBuffer = null;

	/** yEnc part size; when positive and smaller than the input, Encode splits the output
	into parts. */
	private long partSize = 0L;
	/** Length of encoded yEnc lines. */
	private int yencLineLength = 128;
	/** CRC32 handling in yEnc: 0 disables it, 1 verifies the trailer CRC32 only when present,
	otherwise it is required and verified. */
	private int crcMode = 2;
	/** File index reported by the file stream after an operation. */
	private int resultValue = 0;
	/** Use modified UTF-7: '&' as shift character and ',' instead of '/'. */
	private boolean useModifiedUtf7 = false;
	/** Use the extended hex base32 alphabet. */
	private boolean useExtendedBase32 = false;
	/** If set, invalid characters in base64 data other than CR, LF, space and tab raise an error. */
	private boolean requireBase64Chars = true;
	/** Progress listener. */
	private ProgressListener progressListener = null;
	/** Wrap base64 output lines. */
	private boolean base64LineBreak = true;

	/** Characters 32 to 127 that URL encoding leaves unescaped. */
	boolean[] safeCharTable = { false, false, false, false, false, false, false, false,
			false, false, true, false, false, true, true, false, true, true, true, true,
			true, true, true, true, true, true, false, false, false, false, false, false,
			true, true, true, true, true, true, true, true, true, true, true, true, true,
			true, true, true, true, true, true, true, true, true, true, true, true, true,
			true, false, false, false, false, true, false, true, true, true, true, true,
			true, true, true, true, true, true, true, true, true, true, true, true, true,
			true, true, true, true, true, true, true, true, false, false, false, false, false };
	/**
	 * Selects upper-case digits for hex and URL encoding; it is also passed along when the yEnc
	 * CRC values are formatted.
	 */
	private boolean upperCaseHex = false;

	/** Quoted-printable encoding. */
	private void encodeQuotedPrintable() throws IOException {
		// Reads one byte at a time and appends it to lineBuffer either unchanged or as '=' plus
		// two upper-case hex digits, so '=' becomes "=3D" and 0xE9 becomes "=E9". nextByte is a
		// one-byte lookahead that only exists after a CR. The value 10 means no byte is pending;
		// this works because a CR followed by LF is consumed as a pair and never leaves an LF
		// pending.
		int inByte = this.input.read();
		this.outputLength = 0;
		int nextByte = 10;

		while (inByte != -1) {
			// CR LF in the input ends a line, and flushLine writes it with CRLF. A lone CR keeps
			// the byte that follows it in nextByte and is itself escaped as "=0D".
			if (inByte == 13) {
				nextByte = this.input.read();
				if (nextByte == 10) {
					this.updateProgress();
					this.flushLine();
					inByte = this.input.read();
					this.updateProgress();
					continue;
				}
			}

			// Bytes 32 to 126 other than '=' (61), plus tab, are written literally. Every other
			// byte is escaped, including a bare LF.
			boolean validChar = inByte >= 32
			&& inByte <= 60 || inByte >= 62 && inByte <= 126 || inByte == 9;
			if (validChar) {
				this.lineBuffer[this.outputLength++] = (byte)inByte;
			}
			else {
				this.lineBuffer[this.outputLength++] = 61;
				this.lineBuffer[this.outputLength++] = (byte)hexUpperDigits[inByte >> 4 & 15];
				this.lineBuffer[this.outputLength++] = (byte)hexUpperDigits[inByte & 15];
			}

			// Once the line passes 76 characters, flushLine cuts it with a soft break. At most
			// three bytes are appended per step, so the line never exceeds 79 characters.
			if (this.outputLength > 76) {
				this.flushLine();
			}

			// Read the next byte unless the lone-CR branch has already read it.
			if (nextByte == 10) {
				nextByte = this.input.read();
			}

			this.updateProgress();
			inByte = nextByte;
			nextByte = 10;
		}

		// The remaining text at end of input is written without a trailing line break.
		if (this.outputLength > 0) {
			this.output.write(this.lineBuffer, 0, this.outputLength);
		}
	}

	/** Quoted-printable decoding. */
	private void decodeQuotedPrintable() {
		// Copies bytes until it meets '=' and then reads two more. CR LF after '=' is a soft line
		// break and produces nothing; anything else must be a hex pair, so "=E9" writes 0xE9 and
		// "=G1" ends in a protocol error. End of input right after '=' ends decoding quietly, but
		// end of input after one more byte is an error.
		try {
			byte[] buf = new byte[2];

			while (true) {
				int inByte = this.input.read();
				if (inByte == -1) {
					return;
				}

				this.updateProgress();
				if (inByte != 61) {
					this.output.write(inByte);
					continue;
				}

				inByte = this.input.read();
				if (inByte == -1) {
					return;
				}

				this.updateProgress();
				// A doubled '=' must be followed by CR LF. The byte after that line break is then
				// taken as the first hex digit of the escape.
				if (inByte == 61) {
					int i = this.input.read(buf);
					this.updateProgress();

					try {
						if (i != 2) {
							throw new CryptoException(1, "Protocol error.");
						}

						if (buf[0] != 13 || buf[1] != 10) {
							throw new CryptoException(1, "Protocol error.");
						}

						inByte = this.input.read();
						if (inByte == -1) {
							throw new CryptoException(1, "Protocol error.");
						}

						this.updateProgress();
					}
					catch (CryptoException e) {
						throw e;
					}
				}

				buf[0] = (byte)inByte;
				int i = this.input.read();
				if (i == -1) {
					throw new CryptoException(1, "Protocol error.");
				}

				buf[1] = (byte)i;
				this.updateProgress();
				if (buf[0] != 13 || buf[1] != 10) {
					try {
						i = Integer.parseInt(Base64Codec.bytesToLatin1String(buf), 16);
						this.output.write(i);
					}
					catch (NumberFormatException e) {
						throw new CryptoException(1, "Protocol error.");
					}
				}
			}
		}
		catch (Throwable t) {
			// Every failure, checked or unchecked, is rethrown unchanged rather than wrapped.
			throw rethrowUnchecked(t);
		}
	}

	/** Hex encoding. */
	private void encodeHexStream() {
		// Encodes in 4096-byte chunks into an 8192-byte buffer, two digits per byte, so 0xE9
		// becomes "e9", or "E9" when upperCaseHex is set. Encoding stops at the first read that
		// returns 0 or -1. Any exception, including an I/O error, is wrapped in CryptoException.
		try {
			byte[] buf = new byte[4096];
			byte[] result = new byte[buf.length * 2];

			while (true) {
				int i = this.input.read(buf, 0, buf.length);
				if (i <= 0) {
					return;
				}

				this.updateProgress();
				int len = encodeHexInto(buf, 0, result, 0, i, this.upperCaseHex);
				this.output.write(result, 0, len);
			}
		}
		catch (Exception e) {
			throw new CryptoException(e);
		}
	}

	/** Replaces XML entities with the characters they stand for. */
	private void decodeXmlEntities() throws IOException {
		// Buffers the whole input before decoding, because an entity can span two read chunks.
		// Outside an entity every character is copied. '&' starts collecting a name up to ';', and
		// the name is then replaced by its character, so "&lt;b&gt;" gives "<b>".
		ByteBuilder bb = new ByteBuilder();
		byte[] buffer = new byte[1000];
		boolean inEntity = false;

		while (true) {
			int i = this.input.read(buffer);
			if (i == -1) {
				break;
			}

			this.updateProgress();
			bb.append(buffer, i);
		}

		// The input is read one byte per character, then re-encoded through charsetSettings.
		String tmp = Base64Codec.bytesToLatin1String(bb.toByteArray());
		StringBuffer text = new StringBuffer();
		StringBuffer entityName = new StringBuffer();

		for (int j = 0; j < tmp.length(); ++j) {
			char c = tmp.charAt(j);
			if (inEntity) {
				if (c == ';') {
					String name = entityName.toString();
					if (name.startsWith("#")) {
						// Numeric entities are read as decimal, or as hex after 'x', so "&#233;"
						// and "&#xE9;" give 'é'. Unknown names are dropped.
						String num = name.substring(1);
						// A malformed number such as "&#x;" or "&#12a;" throws
						// NumberFormatException, which neither this method nor runOperation
						// catches.
						int code = num.startsWith("x") || num.startsWith("X") ? Integer.parseInt(num.substring(1), 16) : Integer.parseInt(num);
						text.append(Character.toChars(code));
					}
					else if (name.equalsIgnoreCase("lt")) {
						text.append('<');
					}
					else if (name.equalsIgnoreCase("gt")) {
						text.append('>');
					}
					else if (name.equalsIgnoreCase("apos")) {
						text.append('\'');
					}
					else if (name.equalsIgnoreCase("quot")) {
						text.append('"');
					}
					else if (name.equalsIgnoreCase("amp")) {
						text.append('&');
					}
					else if (name.equalsIgnoreCase("gt")) {
						text.append('>');
					}

					entityName.setLength(0);
					inEntity = false;
				}
				else {
					entityName.append(c);
				}
			}
			else if (c == 38) {
				inEntity = true;
			}
			else {
				text.append(c);
			}
		}

		// An entity still open at end of input is written as its collected name without the '&',
		// so a trailing "&amp" gives "amp".
		if (entityName.length() > 0) {
			text.append(entityName.toString());
		}

		// The decoded text is turned back into bytes through charsetSettings. The encoder does the
		// reverse: it decodes with charsetSettings and writes with Base64Codec.stringToBytes.
		this.output.write(this.charsetSettings.encodeString(text.toString()));
	}

	/** Writes non-ASCII characters and XML special characters as entities. */
	private void encodeXmlEntities() throws IOException {
		// Buffers all input and turns it into text through charsetSettings. It then writes markup
		// characters as named entities, for example '&' as "&amp;" and '<' as "&lt;", and each
		// character above 127 as a decimal numeric entity. Nothing is written if charsetSettings
		// returns null.
		ByteBuilder bb = new ByteBuilder();
		byte[] buffer = new byte[1000];

		while (true) {
			int i = this.input.read(buffer);
			if (i == -1) {
				break;
			}

			this.updateProgress();
			bb.append(buffer, i);
		}

		String tmp = this.charsetSettings.decodeBytes(bb.toByteArray());
		if (tmp != null) {
			StringBuffer text = new StringBuffer(tmp.length());

			for (int i = 0; i < tmp.length(); ++i) {
				char c = tmp.charAt(i);
				if ((c > 127)) {
					// A surrogate pair becomes one code point, so U+1F600 is written as
					// "&#128512;". Any other character above 127 is written as its own decimal
					// value.
					if (c >= 256 && i < tmp.length() - 1) {
						if (i < tmp.length() - 1) {
							char c2 = tmp.charAt(i + 1);
							if (Character.isSurrogatePair(c, c2)) {
								text.append("&#" + Character.toCodePoint(c, c2) + ";");
								++i;
							}
							else {
								text.append("&#" + (int)c + ";");
							}
						}
					}
					else {
						text.append("&#" + (int)c + ";");
					}
				}
				else if (c < 32 && (c == 9 || c == 10 || c == 13)) {
					text.append(c);
				}
				else {
					switch (c) {
						case '"':
							text.append("&quot;");
							break;
						case '&':
							text.append("&amp;");
							break;
						case '\'':
							text.append("&apos;");
							break;
						case '<':
							text.append("&lt;");
							break;
						case '>':
							text.append("&gt;");
							break;
						default:
							text.append(c);
					}
				}
			}

			tmp = text.toString();
			this.output.write(Base64Codec.stringToBytes(tmp));
		}
	}

	/** Decodes UTF-7 (or modified UTF-7) text. */
	private String decodeModifiedUtf7() throws IOException {
		// Reads one byte at a time, keeps only its low 7 bits, and copies text until it meets the
		// shift character: '+', or '&' in modified mode. Inside a shift it gathers base64
		// characters until '-'. The pair "+-" (or "&-") on its own stands for the shift character
		// itself.
		byte[] esc = new byte[]{ '+', '-' };
		if (this.useModifiedUtf7) {
			esc[0] = '&';
		}

		StringBuffer decodedStr = new StringBuffer();
		ByteBuilder utf7bb = new ByteBuilder();
		ByteArrayOutputStream bais = new ByteArrayOutputStream();
		InputStream buffer = this.input;
		boolean utf7Mode = false;

		while (true) {
			this.updateProgress();
			int readByte = buffer.read();
			if (readByte < 0) {
				return decodedStr.toString();
			}

			byte by = (byte)(readByte & 127);
			if (!utf7Mode && by == esc[0]) {
				utf7bb.reset();
				utf7Mode = true;
			}
			else if (utf7Mode && by == esc[1]) {
				if (utf7bb.length == 0) {
					this.output.write(esc[0]);
					utf7Mode = false;
				}
				else {
					// decodeBase64Stream ignores an incomplete group at the end, so the segment is
					// first padded with '=' to a multiple of four. For example "+AOk-" pads "AOk"
					// to "AOk=", which decodes to bytes 00 E9 and then to the single character
					// U+00E9.
					while (utf7bb.length % 4 != 0) {
						utf7bb.appendInt(61);
					}

					ByteArrayInputStream utf7bais = new ByteArrayInputStream(utf7bb.toByteArray());
					bais.reset();
					this.decodeBase64Stream(utf7bais, bais);
					byte[] utf16 = bais.toByteArray();
					StringBuffer utf16sb = new StringBuffer();

					// Each byte pair forms one big-endian UTF-16 code unit.
					for (int i = 0; i < utf16.length; i += 2) {
						utf16sb.append((char)((utf16[i] & 255) << 8 | utf16[i + 1] & 255));
					}

					this.output.write(Base64Codec.stringToBytes(utf16sb.toString()));
					utf7Mode = false;
				}
			}
			else if (!utf7Mode) {
				this.output.write(by);
			}
			else {
				// Modified UTF-7 uses ',' where base64 uses '/'.
				if (this.useModifiedUtf7 && by == 44) {
					by = 47;
				}

				utf7bb.appendInt(by);
			}
		}
	}

	/** Encodes text as UTF-7 (or modified UTF-7). */
	private String encodeModifiedUtf7() throws IOException {
		// Buffers the whole input, decodes it through charsetSettings, and then walks the text one
		// UTF-16 unit at a time. A unit that stays literal is written directly, after any pending
		// run is flushed. Every other unit is collected as two big-endian bytes in bb and later
		// written as one base64 run between the shift character and '-'. For example "é" gives
		// "+AOk-" and "a+b" gives "a+-b".
		ByteBuilder utf7Buffer = new ByteBuilder();
		ByteBuilder outputBytes = new ByteBuilder();

		byte[] buffer = new byte[1000];
		while (true) {
			int numBytes = this.input.read(buffer);
			if (numBytes == -1) { break; }

			this.updateProgress();
			utf7Buffer.append(buffer, numBytes);
		}

		String utf16Buffer = this.charsetSettings.decodeBytes(utf7Buffer.toByteArray());
		if (utf16Buffer == null) {
			return outputBytes.toString();
		}
		byte[] esc = new byte[]{ '+', '-' };
		if (this.useModifiedUtf7) {
			esc[0] = '&';
		}

		byte[] dummy = new byte[2];
		ByteBuilder bb = new ByteBuilder();
		for (int i = 0; i < utf16Buffer.length(); ++i) {
			// The high byte decides first: any unit above 255 goes straight into the pending
			// base64 run.
			dummy[0] = (byte)(utf16Buffer.charAt(i) >> 8);
			dummy[1] = (byte)utf16Buffer.charAt(i);
			if (dummy[0] != 0) {
				bb.append(dummy, dummy.length);
			}
			else if (dummy[1] == esc[0]) {
				this.output.write(this.flushEncodedSegment(bb, esc));
				this.output.write(esc);
			}
			else {
				if (this.useModifiedUtf7) {
					// In modified mode every printable ASCII character is literal. '&' never gets
					// here because it matches the shift character above.
					if (dummy[1] >= 32 && dummy[1] <= 126) {
						this.output.write(this.flushEncodedSegment(bb, esc));
						this.output.write(dummy[1]);
						continue;
					}
				}
				else {
					// In standard mode only letters, digits and the punctuation in these ranges
					// are literal. dummy[1] is a signed byte, so units 128 to 255 are negative,
					// never match and are base64-encoded.
					if (dummy[1] >= 39 && dummy[1] <= 41 || dummy[1] >= 44 && dummy[1] <= 58 || dummy[1] == 63
							|| dummy[1] >= 65 && dummy[1] <= 90 || dummy[1] >= 97 && dummy[1] <= 122) {
						this.output.write(this.flushEncodedSegment(bb, esc));
						this.output.write(dummy[1]);
						continue;
					}
					if (dummy[1] == 32 || dummy[1] == 9 || dummy[1] == 13 || dummy[1] == 10) {
						this.output.write(this.flushEncodedSegment(bb, esc));
						this.output.write(dummy[1]);
						continue;
					}
				}
				bb.append(dummy, dummy.length);
			}
		}
		// Closes any run still pending at the end of the text.
		this.output.write(this.flushEncodedSegment(bb, esc));
		utf16Buffer = outputBytes.toString();

		return utf16Buffer;
	}

	/** Encodes the input with yEnc, split into parts when partSize is set. */
	private void encodeYenc() {
		// The total size comes from input.available(), which must report the full remaining length
		// before anything is read. The header, the part ranges and the end-of-body check in
		// writeYencBody all rely on that size. Unless partSize is positive and smaller than the
		// total, the output is a single part whose "=yend" trailer has no trailing CRLF.
		try {
			long available = this.input.available();
			long posParts = 0L;
			int yenc_part = 0;
			Crc32Checksum pcrc32 = null;
			Crc32Checksum crc32 = null;
			if (this.crcMode != 0) {
				crc32 = new Crc32Checksum();
			}

			long sizeLeft;
			if (available <= this.partSize || this.partSize <= 0L) {
				// Single part: the header line with CRLF, then the body, then a trailer that
				// carries crc32 only when crcMode is not 0.
				this.output.write(this.charsetSettings.encodeString(buildYencHeader(0, this.yencLineLength, available, this.fileName) + "\r\n"));
				this.writeYencBody(available, null, crc32);
				String endBlock = "=yend size=" + available;
				if (crc32 != null) {
					endBlock = endBlock + " crc32=" + Base64Codec.encodeLong(crc32.getValue(), this.upperCaseHex);
				}

				this.output.write(this.charsetSettings.encodeString(endBlock));
			}
			else {
				// Multi-part output. Each part gets a numbered "=ybegin" line giving the total
				// size, a "=ypart" line with its 1-based inclusive byte range, the body, and a
				// "=yend" line with the part's own pcrc32. For 250 bytes with partSize 100 the
				// ranges are 1-100, 101-200 and 201-250.
				while (posParts < available) {
					++yenc_part;
					pcrc32 = new Crc32Checksum();
					this.output.write(this.charsetSettings.encodeString(buildYencHeader(yenc_part, this.yencLineLength, available, this.fileName) + "\r\n"));
					if (this.partSize + posParts > available) {
						sizeLeft = available - posParts;
					}
					else {
						sizeLeft = this.partSize;
					}

					this.output.write(this.charsetSettings.encodeString("=ypart begin=" + (posParts + 1L) + " end=" + (posParts + sizeLeft) + "\r\n"));
					this.writeYencBody(sizeLeft, pcrc32, crc32);
					posParts += sizeLeft;
					String endBlock = "=yend size=" + sizeLeft + " part=" + yenc_part + " pcrc32=" + Base64Codec.encodeLong(pcrc32.getValue(), this.upperCaseHex);
					// Only the last part carries the whole-file crc32, which is accumulated across
					// all parts.
					if (posParts == available && crc32 != null) {
						endBlock = endBlock + " crc32=" + Base64Codec.encodeLong(crc32.getValue(), this.upperCaseHex);
					}

					endBlock = endBlock + "\r\n";
					this.output.write(this.charsetSettings.encodeString(endBlock));
				}
			}

		}
		catch (Exception e) {
			throw new CryptoException(e);
		}
	}

	/** Decodes yEnc data and verifies its CRC32 checksums. */
	private void decodeYenc() {
		// Gathers each line between CR or LF bytes into a 4096-byte buffer and feeds it to a small
		// state machine. It expects "=ybegin ", then "=ypart " only when the begin line has "
		// part=", then data lines until "=yend ". After every "=yend " the state returns to
		// expecting "=ybegin ", so concatenated parts decode in one pass into the same output.
		byte[] buffer = new byte[4096];
		int bufferLen = 0;
		Crc32Checksum pcrc32 = new Crc32Checksum();
		Crc32Checksum crc32 = null;
		if (this.crcMode != 0) {
			crc32 = new Crc32Checksum();
		}

		String trailer = "";
		int STATE_BEGIN = 1;
		int STATE_PART = 2;
		int STATE_DATA = 3;
		int state = STATE_BEGIN;

		try {
			while (true) {
				int nextByte = this.input.read();
				this.updateProgress();
				if (nextByte == -1) {
					break;
				}

				// Empty lines, such as the LF that follows a CR, are skipped.
				if (nextByte != 13 && nextByte != 10) {
					buffer[bufferLen++] = (byte)nextByte;
				}
				else if (bufferLen != 0) {
					String lineBegin = Base64Codec.bytesToLatin1(buffer, 0, bufferLen);
					int pos;
					switch (state) {
						case 1:
							expectPrefix(lineBegin, "=ybegin ");
							// The name runs from " name=" to the end of the line, so it may
							// contain spaces, and it replaces fileName.
							pos = lineBegin.indexOf(" name=");
							if (pos == -1) {
								this.fileName = "";
							}
							else {
								this.fileName = lineBegin.substring(pos + 6);
							}

							state = lineBegin.indexOf(" part=") != -1 ? STATE_PART : STATE_DATA;
							break;
						case 2:
							expectPrefix(lineBegin, "=ypart ");
							state = STATE_DATA;
							break;
						case 3:
							// A data byte is decoded by subtracting 42, after first subtracting 64
							// when it was escaped with '='. Only the low 8 bits are written, so
							// "=@" gives 64 - 64 - 42 = -42, which is written as 214.
							if (!lineBegin.startsWith("=yend ")) {
								for (int i = 0; i < bufferLen; ++i) {
									if (buffer[i] == 61) {
										++i;
										nextByte = buffer[i] - 64;
									}
									else {
										nextByte = buffer[i];
									}

									nextByte -= 42;

									try {
										this.output.write(nextByte);
										pcrc32.update(nextByte);
										if (crc32 != null) {
											crc32.update(nextByte);
										}
									}
									catch (Exception e) {
										throw new CryptoException(e);
									}
								}
							}
							else {
								// The per-part CRC is checked only in multi-part trailers. pcrc32
								// is then restarted for the next part.
								if (lineBegin.indexOf(" part=") != -1) {
									verifyCrc(lineBegin, " pcrc32=", pcrc32);
								}

								trailer = lineBegin;
								pcrc32 = new Crc32Checksum();
								state = STATE_BEGIN;
							}
							break;
						default:
							break;
					}
					bufferLen = 0;
				}
			}
		}
		catch (IOException e) {
			throw new CryptoException(e);
		}

		// The whole-file crc32 is read from the text after the last CR or LF, or, when that is
		// empty, from the last "=yend" line seen. The single-part encoder writes its trailer
		// without a line break; the multi-part encoder ends it with CRLF.
		String lineEnd = bufferLen > 0 ? Base64Codec.bytesToLatin1(buffer, 0, bufferLen) : trailer;
		// crcMode 0 skips the check. Mode 1 checks only when a readable crc32 value is present.
		// Any other value requires the value and checks it.
		switch (this.crcMode) {
			case 0:
				return;
			case 1:
				try {
					parseTrailerCrc(lineEnd, " crc32=");
					break;
				}
				catch (Exception e) {
					return;
				}
			default:
				break;
		}
		verifyCrc(lineEnd, " crc32=", crc32);
	}

	/** Progress notification hook. */
	private void reportProgress() {
		if (this.progressListener != null) {
			ProgressListener listener = this.progressListener;
		}

	}

	/** Decodes pairs of hex digits from inputStr into outputStr.
	@return Number of bytes written. */
	private static int decodeHexInto(byte[] inputStr, int offset, byte[] outputStr, int length) {
		// Turns each pair of characters into one byte, writing from outputStr[0] whatever input
		// offset is used. A digit's value comes from its range: subtract 87 above '`', 55 above
		// '@', otherwise 48. For example "e9" gives 14 and 9, which is 0xE9. length counts
		// characters and should be even, since each step reads two.
		int dcount = 0;

		for (int i = 0; i < length; i += 2) {
			byte b = inputStr[offset + i];
			outputStr[0 + dcount] = (byte)(b - (b > 96 ? 87 : (b > 64 ? 55 : 48)) << 4 & 240);
			b = inputStr[offset + i + 1];
			outputStr[0 + dcount] = (byte)(b - (b > 96 ? 87 : (b > 64 ? 55 : 48)) & 15 | outputStr[0 + dcount]);
			++dcount;
		}

		return dcount;
	}

	/** Writes each input byte as two hex digits into outputStr.
	@return Number of characters written. */
	private static int encodeHexInto(final byte[] inputStr, int offset, final byte[] outputStr, int outputOffset, int length, boolean upperCase) {
		// The loop runs from offset while offset stays below length, so length acts as an end
		// index, and the method returns length * 2. Every caller passes offset 0, where the two
		// readings agree. length is first clamped to the input size and to half the output size.
		int count;

		if (length > inputStr.length) {
			length = inputStr.length;
		}

		if (length * 2 > outputStr.length) {
			length = outputStr.length / 2;
		}

		char[] dig = upperCase ? hexUpperDigits : hexLowerDigits;

		for (count = outputOffset; offset < length; ++offset) {
			byte b = inputStr[offset];
			// Masking with 15 discards the sign extension of b, so 0xE9 (-23 as a byte) gives
			// digits 14 and 9.
			outputStr[count++] = (byte)dig[b >> 4 & 15];
			outputStr[count++] = (byte)dig[b & 15];
		}

		return length * 2;
	}

	/** Moves dEnd bytes from dStart to the start of readBuffer and refills the rest from the input. */
	private String readChunk(int dStart, int dEnd) throws IOException {
		// Keeps dEnd bytes, starting at dStart, by moving them to the front of readBuffer, then
		// fills the rest of the 63 bytes from input. The returned string holds the kept bytes plus
		// whatever was read. A result whose length equals dEnd therefore means nothing new
		// arrived, and readUuHeader treats that as end of input.
		System.arraycopy(this.readBuffer, dStart, this.readBuffer, 0, dEnd);
		int readed = this.input.read(this.readBuffer, dEnd, 63 - dEnd);
		// End of input counts as zero bytes read.
		if (readed == -1) {
			readed = 0;
		}

		return Base64Codec.bytesToLatin1(this.readBuffer, 0, readed + dEnd);
	}

	/** Produce complete yEnc begin trailer line.
	@param part Part number, 0 means no part.
	@param lineLength Line length.
	@param size Size of encoded data.
	@param fileName Original name of file being encoded. May be an empty string.
	@return Begin trailer line */
	private static String buildYencHeader(int part, int lineLength, long size, String fileName) {
		// Example: part 2, line length 128, size 250 and name "a.bin" give "=ybegin part=2
		// line=128 size=250 name=a.bin". Part 0 leaves out the part field, and an empty name
		// leaves out the name field.
		StringBuffer line = new StringBuffer();
		line.append("=ybegin");
		if (part > 0) {
			line.append(" part=" + part);
		}

		line.append(" line=" + lineLength);
		line.append(" size=" + size);
		if (fileName.length() > 0) {
			line.append(" name=" + fileName);
		}

		return line.toString();
	}

	/** Writes the body lines into a yenc part.
	@param size Number of input bytes to encode.
	@param pcrc If non-null then it is updated with the part's bytes.
	@param crc If non-null then it is updated with the part's bytes. */
	private void writeYencBody(long size, Crc32Checksum pcrc, Crc32Checksum crc) {
		// Each byte is shifted by 42 modulo 256. Results 0, LF, CR and '=' are written as '='
		// followed by the value plus 64, so input 214 becomes 0 and is written as "=@". A line
		// ends with CRLF once it holds yencLineLength or more bytes. An escape pair can push a
		// line one byte over, which the extra array slot allows.
		try {
			byte[] b_eol;
			int n;
			for (b_eol = new byte[this.yencLineLength + 1], n = 0; size > 0L; --size) {
				int inByte = this.input.read();
				this.updateProgress();
				// Running out of input before size bytes have been read is an error. The plain
				// Exception is rethrown, and encodeYenc wraps it in CryptoException.
				if (inByte == -1) {
					throw new Exception();
				}
				if (pcrc != null)
					pcrc.update(inByte);
				if (crc != null)
					crc.update(inByte);
				byte nextByte = (byte)(inByte + 42);
				if (nextByte == 0 || nextByte == 10 || nextByte == 13 || nextByte == 61) {
					b_eol[n++] = 61;
					nextByte = (byte)(nextByte + 64);
				}
				b_eol[n++] = nextByte;
				if (n >= b_eol.length - 1) {
					this.output.write(b_eol, 0, n);
					this.output.write(CRLF_BYTES);
					n = 0;
				}
			}

			if (n > 0) {
				this.output.write(b_eol, 0, n);
				this.output.write(CRLF_BYTES);
			}
		}
		catch (Throwable t) {
			throw rethrowUnchecked(t);
		}
	}

	/** Decodes base64 data from inStream to outStream. */
	private void decodeBase64Stream(InputStream inStream, OutputStream outStream) throws IOException {
		// Reads 64 KB blocks and gathers four alphabet values per group, skipping CR, LF, space
		// and tab. Other characters are also skipped unless requireBase64Chars is set. A group
		// ending in "==" gives one byte, "=" gives two, otherwise three; for "TWE=", the values
		// 19, 22 and 4 give 'M' and 'a'. A group cut short by end of input produces nothing.
		byte[] sBuff = new byte[4];
		byte[] buf = new byte[65536];
		int nRead = 0;
		int pos = 0;
		while (true) {
			int charCount = 0;
			while (charCount < 4) {
				if (pos >= nRead) {
					nRead = inStream.read(buf);
					pos = 0;
				}
				// Progress is reported only for the main streams, not when UTF-7 decoding reuses
				// this method on its own buffers.
				if (inStream == this.input && outStream == this.output) {
					this.updateProgress();
				}
				if (nRead <= 0) {
					return;
				}
				byte curChar = buf[pos++];
				if (curChar < base64DecodeTableLength && base64DecodeTable[curChar] >= 0) {
					sBuff[charCount++] = base64DecodeTable[curChar];
					continue;
				}
				if (this.requireBase64Chars && curChar != 13 && curChar != 10 && curChar != 32 && curChar != 9) {
					throw new CryptoException(26, "Invalid character in base64 data.");
				}
			}

			switch (sBuff[3] == 99 ? (sBuff[2] == 99 ? 1 : 2) : 3) {
				case 2:
					// The first byte is all six bits of value 0 plus the top two bits of value 1.
					// The second byte is the low four bits of value 1 plus the top four of value
					// 2. The third byte is the rest.
					outStream.write((sBuff[0] << 2 | sBuff[1] >>> 4) & 255);
					outStream.write((sBuff[1] << 4 | sBuff[2] >>> 2) & 255);
					break;
				case 3:
					outStream.write((sBuff[0] << 2 | sBuff[1] >>> 4) & 255);
					outStream.write((sBuff[1] << 4 | sBuff[2] >>> 2) & 255);
					outStream.write((sBuff[2] << 6 | sBuff[3]) & 255);
					break;
				default:
					outStream.write((sBuff[0] << 2 | sBuff[1] >>> 4) & 255);
					break;
			}
		}
	}

	/** Decodes hex-encoded data from inStream to outStream. */
	private static void decodeHexStream(InputStream inStream, OutputStream outStream, MultiFormatCodec codec) {
		// Decodes each chunk returned by read on its own, so every chunk must hold an even number
		// of digits; an odd count is rejected. codec is null when decodeHexBytes calls this, so no
		// progress is reported then.
		try {
			byte[] tmp = new byte[4096];
			byte[] out = new byte[tmp.length / 2];

			while (true) {
				int i;
				i = inStream.read(tmp);
				if (i <= 0) {
					return;
				}

				if (i % 2 != 0) {
					throw new CryptoException(1, "Invalid HEX-encoded data.");
				}

				if (codec != null) {
					codec.updateProgress();
				}

				i = decodeHexInto(tmp, 0, out, i);
				outStream.write(out, 0, i);
			}
		}
		catch (Exception e) {
			throw new CryptoException(e);
		}
	}

	/** Encodes the input stream as base64 to the output stream.
	@param input Input stream.
	@param output Output stream.
	@param wrapLines Insert a line break after every lineLength characters.
	@param outputEqualSign Pad the last group with '='. */
	private void encodeBase64Stream(InputStream input, OutputStream output, boolean wrapLines, boolean outputEqualSign) throws IOException {

		// Reads up to three bytes per call and writes one group of four characters. With padding
		// on, one byte gives two characters plus "==", and two bytes give three plus "=". With
		// wrapLines, charCount grows by four per group and a CRLF is written when it equals
		// lineLength exactly. With 76 a break follows every 19 groups; only a multiple of four can
		// ever match.
		int charCount = 0;
		byte[] sBuff = new byte[3];

		while (true) {
			int nRead = input.read(sBuff);
			if (input == this.input && output == this.output)
			{
				this.updateProgress();
			}

			switch (nRead) {
				case -1:
					return;
				case 1:
					output.write(base64EncodeTable[sBuff[0] >>> 2 & 63]);
					output.write(base64EncodeTable[sBuff[0] << 4 & 48]);
					if (outputEqualSign) {
						output.write(61);
						output.write(61);
					}
					break;
				case 2:
					output.write(base64EncodeTable[sBuff[0] >>> 2 & 63]);
					output.write(base64EncodeTable[(sBuff[0] << 4 & 48) + (sBuff[1] >>> 4 & 15)]);
					output.write(base64EncodeTable[sBuff[1] << 2 & 60]);
					if (outputEqualSign) {
						output.write(61);
					}
					break;
				case 3:
					output.write(base64EncodeTable[sBuff[0] >>> 2 & 63]);
					output.write(base64EncodeTable[(sBuff[0] << 4 & 48) + (sBuff[1] >>> 4 & 15)]);
					output.write(base64EncodeTable[(sBuff[1] << 2 & 60) + (sBuff[2] >>> 6 & 3)]);
					output.write(base64EncodeTable[sBuff[2] & 63]);
					break;
				default:
					break;
			}

			if (wrapLines) {
				charCount += 4;
				if (charCount == this.lineLength) {
					output.write(CR_BYTE);
					output.write(LF_BYTE);
					charCount = 0;
				}
			}
		}
	}

	/** Opens a buffered output stream on the given file. */
	private void openOutputFile(String filePath) {
		// Refuses an existing file unless overwriteAllowed is set, creates missing parent folders,
		// and opens a buffered stream. A failure to open is reported as code 4 when the file
		// exists and as code 3 when it could not be created.
		File file = new File(filePath);
		if (!this.overwriteAllowed && file.exists()) {
			throw new CryptoException(8, "File \"" + filePath + "\" exists and Overwrite is set to false.");
		}
		else {
			if (!file.exists()) {
				File parent = file.getAbsoluteFile().getParentFile();
				if (parent != null) {
					parent.mkdirs();
				}
			}

			try {
				this.output = new BufferedOutputStream(new FileOutputStream(filePath));
			}
			catch (IOException e) {
				if (file.exists()) {
					throw new CryptoException(4, "Cannot open file \"" + filePath + "\".");
				}
				else {
					throw new CryptoException(3, "Cannot create file \"" + filePath + "\".");
				}
			}
		}
	}

	/** Checks that a yEnc line starts with the given keyword. */
	private static void expectPrefix(String line, String prefix) {
		// The error message names the keyword that was missing, for example "=ypart ".
		if (!line.startsWith(prefix)) {
			throw new CryptoException(1, "Protocol error. " + prefix + " not found.");
		}
	}

	/** Compares the CRC32 value in a trailer line with the computed one. */
	private static void verifyCrc(String line, String expr, Crc32Checksum crc32) {
		// Both sides are compared as 32-bit ints, so a CRC with its high bit set still matches the
		// computed checksum.
		int checkCRC32 = parseTrailerCrc(line, expr);
		if (checkCRC32 != (int)crc32.getValue()) {
			throw new CryptoException(1, "Protocol error. Failed CRC32 verification.");
		}
	}

	/** This helper method encodes the bytes that are currently in the write encoded buffer. It is
	typically called when a state change occurs as we transition from readable ASCII characters to
	escaped UTF7-encoded bytes, and vice versa.  After the bb contents are encoded, it is
	cleared. */
	private byte[] flushEncodedSegment(ByteBuilder bb, byte[] esc) throws IOException {
		// The base64 text is written without '=' padding. In modified mode every '/' in the result
		// becomes ','; the shift and end characters themselves are never '/'. For example bytes 00
		// E9 give "+AOk-".
		byte[] result;
		int resultIndex;
		if (bb != null && bb.length > 0) {
			ByteArrayInputStream bais = new ByteArrayInputStream(bb.toByteArray());
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			baos.write(esc[0]);
			this.encodeBase64Stream(bais, baos, false, false);
			baos.write(esc[1]);
			result = baos.toByteArray();
			if (this.useModifiedUtf7) {
				for (resultIndex = 0; resultIndex < result.length; ++resultIndex) {
					if (result[resultIndex] == 47) {
						result[resultIndex] = 44;
					}
				}
			}

			bb.reset();
		}
		else {
			result = EMPTY_BYTES;
		}

		return result;
	}

	/** Converts the input to the output where each byte value is encoded with a two character
	hexadecimal representation.
	@param inputStr Array of bytes.
	@param upperCase If <b>true</b> the conversion uses upper-case characters. */
	public static byte[] encodeHexBytes(byte[] inputStr, boolean upperCase) {
		// Example: {0x0F, 0xA0} gives "0fa0", or "0FA0" with upperCase. The result is always twice
		// the input length.
		int inputStrLength = inputStr.length;
		if (inputStrLength > inputStr.length) {
			inputStrLength = inputStr.length;
		}

		byte[] dummy = new byte[inputStrLength * 2];
		encodeHexInto(inputStr, 0, dummy, 0, inputStrLength, upperCase);
		return dummy;
	}

	/** Reads the hex value that follows keyWord in a yEnc trailer line. */
	private static int parseTrailerCrc(String line, String keyWord) {
		// The value runs from just after keyWord to the next space, else the next tab, else the
		// end of the line, and is parsed as hex. " crc32=1a2b3c4d part=2" gives 0x1a2b3c4d. A
		// missing keyword and an unreadable value raise different protocol errors.
		int start = line.indexOf(keyWord);
		if (start == -1) {
			throw new CryptoException(1, "Protocol error. Trailer line does not contain a " + keyWord + " value.");
		}
		else {
			long l;
			try {
				int end = line.indexOf(" ", keyWord.length() + start);
				if (end == -1) {
					end = line.indexOf("\t", keyWord.length() + start);
				}

				if (end == -1) {
					end = line.length();
				}

				String sval = line.substring(start + keyWord.length(), end);
				l = Base64Codec.parseHexLong(sval);
			}
			catch (Exception e) {
				throw new CryptoException(1, "Protocol error. Trailer line contains a non valid " + keyWord + " value.");
			}

			return (int)l;
		}
	}

	/** Writes the MD5 or SHA1 digest of the input. */
	private void writeDigest(String digestName) {
		// Hashes the whole input in 2048-byte reads and writes only the raw digest bytes, with no
		// hex conversion or line break. Any failure, including an unknown algorithm name, becomes
		// a CryptoException.
		try {
			MessageDigest md = MessageDigest.getInstance(digestName);
			byte[] buffer = new byte[2048];

			while (true) {
				int i = this.input.read(buffer);
				if (i == -1) {
					this.output.write(md.digest());
					return;
				}

				this.updateProgress();
				md.update(buffer, 0, i);
			}
		}
		catch (Exception e) {
			throw new CryptoException(e);
		}
	}

	/** Converts two hexadecimal characters into a byte.
	@param inputStr Array of bytes.
	@param offset Offset in the input array to start conversion from. */
	public static byte decodeHexByte(byte[] inputStr, int offset) {
		// Example: the characters "e9" at offset give the byte 0xE9 (-23).
		byte[] dummy = new byte[1];
		decodeHexInto(inputStr, offset, dummy, 2);
		return dummy[0];
	}

	/** Decodes the hex digits that follow a two-character "0x" prefix.
	@param inputStr Characters 0..9, A..F and a..f after the prefix.
	@param length Number of hex characters to decode. */
	private static byte[] decodeHexBytes(byte[] inputStr, int length) {
		// The stream starts at index 2, skipping the prefix, and spans length bytes; an odd length
		// makes decodeHexStream throw. For example "0x0a0b" with length 4 gives {0x0A, 0x0B}.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ByteArrayInputStream bais = new ByteArrayInputStream(inputStr, 2, length);

		try {
			decodeHexStream(bais, baos, null);
			return baos.toByteArray();
		}
		finally {
			try {
				baos.close();
			}
			catch (IOException e) {
			}
		}
	}

	/** Reads the uuencode "begin" line and returns the file name. */
	private String readUuHeader() throws IOException {
		// Scans windows of readBuffer for "begin ", then reads the mode up to the next space into
		// fileMode, then the name up to LF, dropping a CR just before it. On return readBuffer
		// starts at the first encoded line, which is why decodeUu can begin without reading. The
		// name is appended to fileName only when fileName ends with the path separator. The result
		// must then resolve inside that folder, or inside the current directory otherwise.
		String line = this.readChunk(0, 0);
		int state = 1;
		int pos = -1;
		StringBuffer uuname = null;

		while (true) {
			switch (state) {
				case 1:
					pos = line.indexOf("begin ");
					if (pos != -1) {
						line = this.readChunk(pos + 6, line.length() - (pos + 6));
						state = 2;
					}
					else {
						// With no match, the last five characters are kept so that a "begin "
						// split across two reads is still found. If nothing new was read, the
						// header is missing.
						line = this.readChunk(line.length() - 5, 5);
						if (line.length() == 5) {
							throw new CryptoException(1, "Protocol error.");
						}
					}
					break;
				case 2:
					pos = line.indexOf(" ");
					// If the window holds no space, the scan goes back to looking for "begin ".
					if (pos == -1) {
						state = 1;
					}
					else {
						this.fileMode = line.substring(0, pos);
						int dEnd = line.length() - (pos + 1);
						uuname = new StringBuffer();
						line = this.readChunk(pos + 1, dEnd);
						state = 3;
					}
					break;
				case 3:
					pos = line.indexOf("\n");
					if (pos != -1) {
						// Moves the bytes after the LF to the front of readBuffer for decodeUu.
						this.readChunk(pos + 1, line.length() - (pos + 1));
						int rPos = line.indexOf("\r\n");
						boolean crPlus = rPos + 1 == pos;
						int nameEnd = pos - (crPlus ? 1 : 0);
						String uuname1 = uuname.toString() + line.substring(0, nameEnd);
						String baseFolder = this.fileName.endsWith(FILE_SEPARATOR) ? this.fileName : "";
						String targetName = baseFolder + uuname1;
						// The name is rejected if it leads out of the folder, as "../x" would, or
						// if it resolves to the folder itself.
						if (!isInsideFolder(baseFolder, targetName)) {
							throw new CryptoException(1, "Protocol error. Invalid file name \"" + uuname1 + "\".");
						}

						this.fileName = targetName;

						return this.fileName;
					}

					pos = line.length();
					// A long name is collected across windows. The last character stays in the
					// window, so a CR at its end still sits next to an LF arriving in the next
					// read and can be stripped.
					uuname.append(line.substring(0, pos - 1));
					line = this.readChunk(pos - 1, 1);
					if (line.length() == 1) {
						throw new CryptoException(1, "Protocol error.");
					}
					break;
				default:
					break;
			}
		}
	}

	/** Tells whether the file with the given name lies below the given folder; an empty folder
	stands for the current directory. */
	private static boolean isInsideFolder(String folderName, String name) throws IOException {
		// Compares canonical paths, so "." and ".." are resolved first. Path.startsWith matches
		// whole name elements, so "/a/bc" is not inside "/a/b".
		File folder = new File(folderName.length() > 0 ? folderName : ".").getCanonicalFile();
		File target = new File(name).getCanonicalFile();
		return !target.equals(folder) && target.toPath().startsWith(folder.toPath());
	}

	/** Close the current instance of the Input/Output streams. */
	private void closeStreams() {
		// Closes only streams this class opened and ignores errors on close, so caller streams
		// stay open. Both fields are cleared so the next operation chooses its streams afresh.
		try {
			if (this.inputOwned && this.input != null) {
				this.input.close();
			}
		}
		catch (IOException e) {
		}

		try {
			if (this.outputOwned && this.output != null) {
				this.output.close();
			}
		}
		catch (IOException e) {
		}

		this.input = null;
		this.output = null;
	}

	/** Reports progress based on how much of the input has been consumed. */
	private void updateProgress() {
		// Percent done is the share of totalInputSize no longer available from input. With 1000
		// bytes in total and 750 left, progress is 25; with progressInterval 1 the loop calls
		// reportProgress for thresholds 1 through 25 and leaves progressCount at 26.
		if (this.progressInterval != 0 && this.totalInputSize != 0 && this.progressEnabled) {
			try {
				int progress = (this.totalInputSize - this.input.available()) * 100 / this.totalInputSize;

				while (progress >= this.progressInterval * this.progressCount) {
					this.reportProgress();
					++this.progressCount;
				}

			}
			catch (IOException e) {
				throw new CryptoException(5, "Cannot read from input stream.");
			}
		}
	}

	/** Base32 encoding. */
	private void encodeBase32() throws IOException {
		// Reads up to five bytes and writes eight characters, padding with '=' according to how
		// many bytes arrived: 1 byte gives 2 characters, 2 give 4, 3 give 5 and 4 give 7. For
		// example "f" (0x66) gives the values 12 and 24, so the output is "MY======".
		byte[] sBuff = new byte[5];
		int tableOffset = this.useExtendedBase32 ? 32 : 0;

		while (true) {
			int charCount = this.input.read(sBuff);
			this.updateProgress();
			switch (charCount) {
				case -1:
					return;
				case 1:
					this.output.write(base32EncodeTable[(sBuff[0] >>> 3 & 31) + tableOffset]);
					this.output.write(base32EncodeTable[(sBuff[0] << 2 & 28) + tableOffset]);
					this.output.write(61);
					this.output.write(61);
					this.output.write(61);
					this.output.write(61);
					this.output.write(61);
					this.output.write(61);
					break;
				case 2:
					this.output.write(base32EncodeTable[(sBuff[0] >>> 3 & 31) + tableOffset]);
					this.output.write(base32EncodeTable[(sBuff[0] << 2 & 28) + (sBuff[1] >>> 6 & 3) + tableOffset]);
					this.output.write(base32EncodeTable[(sBuff[1] >>> 1 & 31) + tableOffset]);
					this.output.write(base32EncodeTable[(sBuff[1] << 4 & 16) + tableOffset]);
					this.output.write(61);
					this.output.write(61);
					this.output.write(61);
					this.output.write(61);
					break;
				case 3:
					this.output.write(base32EncodeTable[(sBuff[0] >>> 3 & 31) + tableOffset]);
					this.output.write(base32EncodeTable[(sBuff[0] << 2 & 28) + (sBuff[1] >>> 6 & 3) + tableOffset]);
					this.output.write(base32EncodeTable[(sBuff[1] >>> 1 & 31) + tableOffset]);
					this.output.write(base32EncodeTable[(sBuff[1] << 4 & 16) + (sBuff[2] >>> 4 & 15) + tableOffset]);
					this.output.write(base32EncodeTable[(sBuff[2] << 1 & 30) + tableOffset]);
					this.output.write(61);
					this.output.write(61);
					this.output.write(61);
					break;
				case 4:
					this.output.write(base32EncodeTable[(sBuff[0] >>> 3 & 31) + tableOffset]);
					this.output.write(base32EncodeTable[(sBuff[0] << 2 & 28) + (sBuff[1] >>> 6 & 3) + tableOffset]);
					this.output.write(base32EncodeTable[(sBuff[1] >>> 1 & 31) + tableOffset]);
					this.output.write(base32EncodeTable[(sBuff[1] << 4 & 16) + (sBuff[2] >>> 4 & 15) + tableOffset]);
					this.output.write(base32EncodeTable[(sBuff[2] << 1 & 30) + (sBuff[3] >>> 7 & 1) + tableOffset]);
					this.output.write(base32EncodeTable[(sBuff[3] >>> 2 & 31) + tableOffset]);
					this.output.write(base32EncodeTable[(sBuff[3] << 3 & 24) + tableOffset]);
					this.output.write(61);
					break;
				case 5:
					this.output.write(base32EncodeTable[(sBuff[0] >>> 3 & 31) + tableOffset]);
					this.output.write(base32EncodeTable[(sBuff[0] << 2 & 28) + (sBuff[1] >>> 6 & 3) + tableOffset]);
					this.output.write(base32EncodeTable[(sBuff[1] >>> 1 & 31) + tableOffset]);
					this.output.write(base32EncodeTable[(sBuff[1] << 4 & 16) + (sBuff[2] >>> 4 & 15) + tableOffset]);
					this.output.write(base32EncodeTable[(sBuff[2] << 1 & 30) + (sBuff[3] >>> 7 & 1) + tableOffset]);
					this.output.write(base32EncodeTable[(sBuff[3] >>> 2 & 31) + tableOffset]);
					this.output.write(base32EncodeTable[(sBuff[3] << 3 & 24) + (sBuff[4] >>> 5 & 7) + tableOffset]);
					this.output.write(base32EncodeTable[(sBuff[4] & 31) + tableOffset]);
			}
		}
	}

	/** Base32 decoding. */
	private void decodeBase32() throws IOException {
		// Collects eight characters per group, silently skipping any character not in the chosen
		// half of the table, whitespace included. Trailing padding is counted back from the end. A
		// count of 2, 4, 5, 7 or 8 remaining characters gives 1 to 5 bytes; other counts write
		// nothing. "MY======" leaves 2, giving (12 << 3 | 24 >>> 2) = 102, which is 'f'.
		byte[] sBuff = new byte[8];
		int tableOffset = this.useExtendedBase32 ? 128 : 0;
		byte[] buf = new byte[65536];
		int nRead = 0;
		int pos = 0;

		while (true) {
			int charCount = 0;
			while (charCount < 8) {
				if (pos >= nRead) {
					nRead = this.input.read(buf);
					pos = 0;
				}

				this.updateProgress();
				if (nRead <= 0) {
					return;
				}

				byte curChar = buf[pos++];
				if (curChar < base32DecodeTableLength / 2 && base32DecodeTable[curChar + tableOffset] >= 0) {
					sBuff[charCount++] = base32DecodeTable[curChar + tableOffset];
				}
			}

			// Count the characters before the '=' padding.
			charCount = 8;
			while (sBuff[--charCount] == 99) {
			}

			++charCount;

			switch (charCount) {
				case 2:
					// Eight 5-bit values make 40 bits, and each write takes the next 8 of them.
					// The first byte, for example, is all of value 0 plus the top 3 bits of value
					// 1.
					this.output.write((sBuff[0] << 3 | sBuff[1] >>> 2) & 255);
					break;
				case 4:
					this.output.write((sBuff[0] << 3 | sBuff[1] >>> 2) & 255);
					this.output.write((sBuff[1] << 6 | sBuff[2] << 1 | sBuff[3] >>> 4) & 255);
					break;
				case 5:
					this.output.write((sBuff[0] << 3 | sBuff[1] >>> 2) & 255);
					this.output.write((sBuff[1] << 6 | sBuff[2] << 1 | sBuff[3] >>> 4) & 255);
					this.output.write((sBuff[3] << 4 | sBuff[4] >>> 1) & 255);
					break;
				case 7:
					this.output.write((sBuff[0] << 3 | sBuff[1] >>> 2) & 255);
					this.output.write((sBuff[1] << 6 | sBuff[2] << 1 | sBuff[3] >>> 4) & 255);
					this.output.write((sBuff[3] << 4 | sBuff[4] >>> 1) & 255);
					this.output.write((sBuff[4] << 7 | sBuff[5] << 2 | sBuff[6] >> 3) & 255);
					break;
				case 8:
					this.output.write((sBuff[0] << 3 | sBuff[1] >>> 2) & 255);
					this.output.write((sBuff[1] << 6 | sBuff[2] << 1 | sBuff[3] >>> 4) & 255);
					this.output.write((sBuff[3] << 4 | sBuff[4] >>> 1) & 255);
					this.output.write((sBuff[4] << 7 | sBuff[5] << 2 | sBuff[6] >> 3) & 255);
					this.output.write((sBuff[6] << 5 | sBuff[7]) & 255);
			}
		}
	}

	/** URL-encodes the input, escaping every character not marked in safeCharTable. */
	private void encodeUrl() throws IOException {
		// Bytes 32 to 127 whose safeCharTable entry is true are copied. Everything else becomes
		// '%' plus two hex digits, so a space gives "%20" and 0xE9 gives "%E9" or "%e9". Bytes 128
		// to 255 are negative as Java bytes, fail the range test and are always escaped.
		char[] digits = this.upperCaseHex ? hexUpperDigits : hexLowerDigits;
		byte[] buf = new byte[4096];
		byte[] hex = new byte[]{ 37, 0, 0 };

		while (true) {
			int nRead = this.input.read(buf, 0, buf.length);
			if (nRead <= 0) {
				return;
			}

			for (int i = 0; i < nRead; ++i) {
				byte b = buf[i];
				if (b >= 32 && b < 128 && this.safeCharTable[b - 32]) {
					this.output.write(b);
				}
				else {
					hex[1] = (byte)digits[b >> 4 & 15];
					hex[2] = (byte)digits[b & 15];
					this.output.write(hex, 0, 3);
				}
			}

			this.updateProgress();
		}
	}

	/** Convert URL-escaped text to URL-unescaped text. */
	private void decodeUrl() throws IOException {
		// Buffers the whole input so an escape is never split across reads, then maps each byte to
		// a char. "%XX" gives that byte and '+' gives a space. If the two characters after '%' are
		// not hex, or the input ends first, the '%' is written as is and scanning continues with
		// the next character. For example "a+b%41%zz" gives "a bA%zz".
		ByteBuilder bb = new ByteBuilder();
		byte[] buffer = new byte[1000];

		while (true) {
			int i = this.input.read(buffer);
			if (i == -1) {
				String str = Base64Codec.bytesToLatin1String(bb.toByteArray());

				for (int j = 0; j < str.length(); ++j) {
					i = str.charAt(j);
					if (i == 37) {
						try {
							i = Integer.parseInt(str.substring(j + 1, j + 3), 16);
							j += 2;
						}
						catch (Exception e) {
						}
					}
					else if (i == 43) {
						i = 32;
					}

					this.output.write(i);
				}

				return;
			}

			this.updateProgress();
			bb.append(buffer, i);
		}
	}

	/** Converts the input text to ISO-2022-JP. */
	private void encodeIso2022Jp() throws IOException {
		// Buffers the whole input, because the conversion needs the complete text, then re-encodes
		// it as ISO-2022-JP through Base64Codec.
		ByteBuilder bb = new ByteBuilder();
		byte[] buffer = new byte[1000];

		while (true) {
			int i = this.input.read(buffer);
			if (i == -1) {
				this.output.write(Base64Codec.getBytesWithCharset(Base64Codec.bytesToDefaultString(bb.toByteArray()), "ISO-2022-JP"));
				return;
			}

			this.updateProgress();
			bb.append(buffer, i);
		}
	}

	/** Converts ISO-2022-JP input to text. */
	private void decodeIso2022Jp() throws IOException {
		// Buffers the whole input, decodes it as ISO-2022-JP through Base64Codec, and writes the
		// resulting text as bytes.
		ByteBuilder bb = new ByteBuilder();
		byte[] buffer = new byte[1000];

		while (true) {
			int i = this.input.read(buffer);
			if (i == -1) {
				this.output.write(Base64Codec.stringToBytes(Base64Codec.decodeBytes(bb.toByteArray(), "ISO-2022-JP")));
				return;
			}

			this.updateProgress();
			bb.append(buffer, i);
		}
	}

	/** Uuencodes the input, writing the begin and end lines. */
	private void encodeUu() throws IOException {
		// Writes "begin <mode> <name>", then one line per read of up to 45 bytes: a length
		// character (count + 32, so 'M' for 45), four characters for every three bytes, and CRLF.
		// Each 6-bit value is written plus 32, except 0, which is written as '`' rather than a
		// space. One byte 0x41 gives the line "!00``". A line holding only '`' and then "end"
		// close the output.
		this.output.write(Base64Codec.stringToBytes("begin " + this.fileMode + " " + this.fileName + "\r\n"));

		while (true) {
			int nRead = this.input.read(this.readBuffer, 0, 45);
			if (nRead == -1) {
				this.output.write(Base64Codec.stringToBytes("`\r\nend\r\n"));
				return;
			}

			this.updateProgress();
			byte[] chunk = this.readBuffer;
			// Zeroes the two bytes after the data so that a short final group encodes its missing
			// bytes as zero.
			this.readBuffer[nRead + 1] = 0;
			chunk[nRead] = 0;
			this.lineBuffer[0] = (byte)(nRead + 32);
			this.readPosition = 0;

			for (this.outputLength = 1; this.readPosition < nRead; this.readPosition += 3) {
				int b1 = (this.readBuffer[this.readPosition] & 255) >>> 2;
				int b2 = (this.readBuffer[this.readPosition] & 3) << 4 | (this.readBuffer[this.readPosition + 1] & 255) >>> 4;
				int b3 = (this.readBuffer[this.readPosition + 1] & 15) << 2 | (this.readBuffer[this.readPosition + 2] & 255) >>> 6;
				int b4 = this.readBuffer[this.readPosition + 2] & 63;
				this.lineBuffer[this.outputLength++] = (byte)(b1 == 0 ? 96 : b1 + 32);
				this.lineBuffer[this.outputLength++] = (byte)(b2 == 0 ? 96 : b2 + 32);
				this.lineBuffer[this.outputLength++] = (byte)(b3 == 0 ? 96 : b3 + 32);
				this.lineBuffer[this.outputLength++] = (byte)(b4 == 0 ? 96 : b4 + 32);
			}

			this.lineBuffer[this.outputLength++] = 13;
			this.lineBuffer[this.outputLength++] = 10;
			this.output.write(this.lineBuffer, 0, this.outputLength);
		}
	}

	/** Decodes uuencoded lines until the terminating "`" line. */
	private void decodeUu() throws IOException {
		// Expects readBuffer to start at the first encoded line, as readUuHeader leaves it, and
		// decodes line by line until a line begins with '`'. The first character gives the byte
		// count (count + 32, so 'M' means 45). Each four characters give three bytes, with '`'
		// counting as zero. After a line its LF or CR LF is skipped, the unread rest moves to the
		// front of the 63-byte window, and the freed tail is refilled.
		boolean allDone = false;
		// 32767 marks that no line length has been seen yet. A later line shorter than the first
		// is taken to be the last one.
		int lineLen = 32767;

		try {
			while (this.readBuffer[0] != 96) {
				int readed = this.readBuffer[0] - 32;
				if (readed < lineLen) {
					if (lineLen == 32767) {
						lineLen = readed;
					}
					else {
						allDone = true;
					}
				}

				this.readPosition = 1;
				this.outputLength = 0;

				// Whole groups are decoded, so up to two bytes past the count may be produced;
				// only the count is written.
				while (this.outputLength < readed) {
					int c1 = this.readBuffer[this.readPosition++];
					if (c1 == 96) {
						c1 = 0;
					}
					else {
						c1 -= 32;
					}

					int c2 = this.readBuffer[this.readPosition++];
					if (c2 == 96) {
						c2 = 0;
					}
					else {
						c2 -= 32;
					}

					this.lineBuffer[this.outputLength++] = (byte)((c1 << 2) + (c2 >>> 4));
					int c3 = this.readBuffer[this.readPosition++];
					if (c3 == 96) {
						c3 = 0;
					}
					else {
						c3 -= 32;
					}

					this.lineBuffer[this.outputLength++] = (byte)((c2 << 4) + (c3 >>> 2));
					int c4 = this.readBuffer[this.readPosition++];
					if (c4 == 96) {
						c4 = 0;
					}
					else {
						c4 -= 32;
					}

					this.lineBuffer[this.outputLength++] = (byte)(c4 + (c3 << 6));
				}

				this.output.write(this.lineBuffer, 0, readed);
				if (this.readBuffer[this.readPosition] == 10) {
					++this.readPosition;
				}
				else if (this.readBuffer[this.readPosition] == 13 && this.readBuffer[this.readPosition + 1] == 10) {
					this.readPosition += 2;
				}

				if (this.readPosition < 63) {
					System.arraycopy(this.readBuffer, this.readPosition, this.readBuffer, 0, 63 - this.readPosition);
				}

				int dataRead = this.input.read(this.readBuffer, 63 - this.readPosition, this.readPosition);
				this.updateProgress();
				// A read that returns nothing ends decoding if a short line or an earlier empty
				// read has already been seen. Otherwise one more pass runs on what remains in the
				// window.
				if (dataRead <= 0) {
					if (allDone) {
						return;
					}

					allDone = true;
				}
			}

		}
		catch (ArrayIndexOutOfBoundsException e) {
			throw new CryptoException(1, "Protocol error.");
		}
	}

	/** Writes the current quoted-printable line with a line break; text past the line limit
	moves to the other line buffer after a soft break. */
	private void flushLine() throws IOException {
		// Switches to the other line buffer first. That buffer receives any overflow and becomes
		// lineBuffer once the current line has been written.
		this.bufferIndex = 1 - this.bufferIndex;
		byte[] buf = this.lineBuffers[this.bufferIndex];
		int usedLength = 0;
		int j;
		// Over-long line: the break goes before the first '=' found from position 73 onward, so an
		// escape is never split, or at 75 when there is none. The rest moves to the other buffer,
		// and '=' marks a soft break. For example 77 characters with no '=' near the end give a
		// 75-character line plus '=', and 2 characters carry over.
		if (this.outputLength > 76) {
			for (j = 73; j < this.outputLength - 2; ++j) {
				if (this.lineBuffer[j] == 61) {
					usedLength = j;
					break;
				}
			}

			if (usedLength == 0) {
				usedLength = 75;
			}

			this.outputLength -= usedLength;
			System.arraycopy(this.lineBuffer, usedLength, buf, 0, this.outputLength);
			this.lineBuffer[usedLength++] = 61;
		}
		else if (this.outputLength > 0) {
			usedLength = this.outputLength;
			this.outputLength = 0;
			byte nextByte = this.lineBuffer[usedLength - 1];
			if (nextByte == 32 || nextByte == 9) {
				this.lineBuffer[usedLength - 1] = 61;
				this.lineBuffer[usedLength++] = (byte)hexUpperDigits[nextByte >> 4 & 15];
				this.lineBuffer[usedLength++] = (byte)hexUpperDigits[nextByte & 15];
			}
		}

		this.lineBuffer[usedLength++] = 13;
		this.lineBuffer[usedLength++] = 10;
		this.output.write(this.lineBuffer, 0, usedLength);
		this.lineBuffer = buf;
	}

	/**
	 * For each key, a property with no value reports the current setting as a string; a property
	 * with a value sets it and returns an empty string. Keys not handled here go to the base
	 * class. An HMACKey longer than two characters that starts with "0x" or "0X" is hex-decoded,
	 * so "0x0a0b" gives {0x0A, 0x0B}. Any other non-empty text is used as its bytes, and an empty
	 * value clears the key.
	 */
	@Override
	protected final String applyConfig(ConfigProperty config) {
		String result = "";
		if (config.matchesKey("MaxFileSize")) {
			if (config.valueless) {
				return "" + this.maxFileSize;
			}

			this.maxFileSize = config.getLong();
		}
		else if (config.matchesKey("HMACKey")) {
			if (config.valueless) {
				return Base64Codec.bytesToDefaultString(this.hmacKey);
			}
			else {
				String data = config.value;
				if (data != null && data.length() != 0) {
					this.hmacKey = Base64Codec.stringToBytes(data);
					if ((this.hmacKey.length > 2) && (
							'0' == this.hmacKey[0]) && (
							('x' == this.hmacKey[1]) || ('X' == this.hmacKey[1]))) {
						this.hmacKey = MultiFormatCodec.decodeHexBytes(this.hmacKey, this.hmacKey.length - 2); // uses the key following 0x
					}
				}
				else {
					this.hmacKey = EMPTY_BYTES;
				}
				return result;
			}
		}
		else if (config.matchesKey("HMACAlgorithm")) {
			if (config.valueless) {
				return this.hmacAlgorithm;
			}

			this.hmacAlgorithm = config.value;
		}
		else if (config.matchesKey("Base64LineLength")) {
			if (config.valueless) {
				return "" + this.lineLength;
			}

			this.lineLength = config.getInt();
		}
		else if (config.matchesKey("Base64LineBreak")) {
			if (config.valueless) {
				return "" + this.base64LineBreak;
			}

			this.base64LineBreak = config.getBoolean();
		}
		else if (config.matchesKey("UseModifiedUTF7")) {
			if (config.valueless) {
				return "" + this.useModifiedUtf7;
			}

			this.useModifiedUtf7 = config.getBoolean();
		}
		else if (config.matchesKey("UseExtendedHexBase32")) {
			if (config.valueless) {
				return "" + this.useExtendedBase32;
			}

			this.useExtendedBase32 = config.getBoolean();
		}
		else if (config.matchesKey("RequireBase64Chars")) {
			if (config.valueless) {
				return "" + this.requireBase64Chars;
			}

			this.requireBase64Chars = config.getBoolean();
		}
		else {
			result = super.applyConfig(config);
		}

		return result;
	}

	/** Decodes the data in the decode buffer, input stream or input file. */
	public final void decode() {
		// Code 1 selects decoding in runOperation; encode passes 2.
		this.runOperation(1);
	}

	/**
	 * Characters outside 32 to 127 are ignored because the table covers only that range. Turning
	 * an entry off makes encodeUrl escape that character.
	 */
	final void setSafeChar(char index, boolean value) {
		if ((index >= 32) && (index < 128)) {
			this.safeCharTable[index - 32] = value;
		}
	}

	public final void setFormat(int value) {
		this.format = value;
	}

	/** Sets the data to be encoded.
	@param value Input data or null. */
	public final void setEncodeBuffer(byte[] value) {
		// A null array is treated as empty, so encoding then reads no bytes.
		value = Base64Codec.emptyIfNull(value);
		this.setEncodeBytes(value, value.length);
	}

	/** Sets the data to be encoded.
	@param data Input data.
	@param len Number of bytes to use. */
	public final void setEncodeBytes(byte[] data, int len) {
		this.encodedData = Base64Codec.copyRange(data, 0, len);
	}

	/** Encodes the data in the encode buffer, input stream or input file. */
	public final void encode() {
		this.runOperation(2);
	}

	/** Sets the data to be decoded.
	@param value Input data or null. */
	public final void setDecodeBuffer(byte[] value) {
		// A null array is treated as empty, so decoding then reads no bytes.
		value = Base64Codec.emptyIfNull(value);
		this.setDecodeBytes(value, value.length);
	}

	/** Sets the data to be decoded.
	@param data Input data.
	@param len Number of bytes to use. */
	public final void setDecodeBytes(byte[] data, int len) {
		this.decodedData = Base64Codec.copyRange(data, 0, len);
	}

	/** Stops transmission of progress events completely */
	public final void disableProgress() {
		this.progressEnabled = false;
	}

	public final void setBase64LineBreak(boolean value) {
		this.base64LineBreak = value;
	}

	/** Sets the base64 output line length. */
	public final void setLineLength(int value) {
		this.lineLength = value;
	}

	/** Runs a decode (1) or encode (2) operation with the current format. */
	public final void runOperation(int Operation) {
		// Marks the instance busy under lock, so a second call fails with code 9 until this one
		// finishes.
		synchronized (this.lock) {
			if (this.operationState != 0) {
				throw new CryptoException(9, "Control is busy.");
			}

			this.operationState = Operation;
		}

		if (this.progressInterval != 0) {
			this.reportProgress();
		}

		// Restarts the progress thresholds for this run.
		this.progressCount = 1;

		try {
			// Caller streams take priority. Otherwise decoding reads inputFileName or the decode
			// buffer, and writes to outputFileName, to the uuencoded file's own name, or to
			// memory. Encoding reads outputFileName when that file exists, else the encode buffer,
			// and writes to inputFileName through RotatingFileOutput with maxFileSize, or to
			// memory.
			this.input = this.defaultInput;
			this.output = this.defaultOutput;
			this.outputOwned = false;
			this.inputOwned = false;
			switch (Operation) {
				case 1:
					if (this.input == null) {
						if (this.inputFileName.length() > 0) {
							this.input = new FileSequenceStream(this.inputFileName);
						}
						else {
							this.input = new ByteArrayInputStream(this.decodedData);
						}

						this.inputOwned = true;
					}

					// The uuencode header must be read before the output is chosen, because its
					// file name can become the output file. It must also come before decodeUu,
					// which continues from the bytes left in readBuffer.
					if (this.format == 0) {
						this.fileName = this.readUuHeader();
					}

					if (this.output == null) {
						if (this.outputFileName.length() > 0) {
							this.openOutputFile(this.outputFileName);
							this.outputIsFile = true;
						}
						else if (this.format == 0 && this.fileName.length() > 0) {
							this.openOutputFile(this.fileName);
							this.outputIsFile = true;
						}
						else {
							this.output = new ByteArrayOutputStream();
						}

						this.outputOwned = true;
					}

					if (this.progressInterval != 0) {
						try {
							// If available() fails the size stays 0, which turns progress off for
							// this run.
							this.totalInputSize = this.input.available();
						}
						catch (Exception e) {
							this.logNumbered(20, "The specified stream does not support Available().");
							this.totalInputSize = 0;
						}
					}

					switch (this.format) {
						case 0:
							this.decodeUu();
							break;
						case 1:
							this.decodeBase64Stream(this.input, this.output);
							break;
						case 2:
							this.decodeQuotedPrintable();
							break;
						case 3:
							this.decodeUrl();
							break;
						case 4:
							this.decodeIso2022Jp();
							break;
						case 5:
							this.decodeYenc();
							break;
						case 8:
							decodeHexStream(this.input, this.output, this);
							break;
						case 9:
							this.decodeXmlEntities();
							break;
						case 12:
							this.decodeModifiedUtf7();
							break;
						case 13:
							this.decodeBase32();
							break;
						default:
							// Digest formats 6, 7 and 10, and any other unlisted code, have no
							// decoder.
							throw new CryptoException(19, "The current format does not support decoding.");
					}

					if (this.input instanceof FileSequenceStream) {
						this.resultValue = ((FileSequenceStream)this.input).getFileIndex();
					}

					// An in-memory decode result is kept in encodedData, where getEncodedData
					// returns it.
					if (this.output instanceof ByteArrayOutputStream) {
						this.encodedData = ((ByteArrayOutputStream)this.output).toByteArray();
					}
					break;
				case 2: {
					if (this.input == null) {
						if (new File(this.outputFileName).exists()) {
							try {
								this.input = new BufferedInputStream(new FileInputStream(this.outputFileName));
							}
							catch (FileNotFoundException e) {
								throw new CryptoException(4, "Cannot open file \"" + this.outputFileName + "\".");
							}
						}
						else {
							this.input = new ByteArrayInputStream(this.encodedData);
						}

						this.inputOwned = true;
					}

					if (this.output == null) {
						if (this.inputFileName.length() > 0) {
							this.resultValue = 0;
							String outputName = this.inputFileName;
							this.output = new RotatingFileOutput(outputName, this.maxFileSize, this.overwriteAllowed);
							this.outputIsFile = true;
						}
						else {
							this.output = new ByteArrayOutputStream();
						}

						this.outputOwned = true;
					}

					if (this.progressInterval != 0) {
						try {
							this.totalInputSize = this.input.available();
						}
						catch (Exception e) {
							this.logNumbered(20, "The specified stream does not support Available().");
							this.totalInputSize = 0;
						}
					}

					switch (this.format) {
						case 0:
							// A file-bound uuencode without a fileName puts inputFileName in the
							// header; an in-memory one must have a fileName.
							if (this.outputIsFile && this.fileName.length() == 0) {
								this.fileName = this.inputFileName;
							}
							else if (!this.outputIsFile && this.fileName.length() == 0) {
								throw new CryptoException(7, "No FileName is provided.");
							}

							this.encodeUu();
							break;
						case 1:
							this.encodeBase64Stream(this.input, this.output, this.base64LineBreak, true);
							break;
						case 2:
							this.encodeQuotedPrintable();
							break;
						case 3:
							this.encodeUrl();
							break;
						case 4:
							this.encodeIso2022Jp();
							break;
						case 5:
							this.encodeYenc();
							break;
						case 6:
							this.writeDigest("MD5");
							break;
						case 7:
							this.writeDigest("SHA1");
							break;
						case 8:
							this.encodeHexStream();
							break;
						case 9:
							this.encodeXmlEntities();
							break;
						case 10:
							String[] hash;
							EncodedValue block;
							try {
								String hmac = this.hmacAlgorithm;
								String sep = "-";
								// The algorithm name is split on '-', and a length suffix in bits
								// shortens the MAC. For SHA1, MD5 and RIPEMD160 the suffix is the
								// second part, so "SHA1-96" keeps 12 bytes, and a suffix larger
								// than the MAC keeps all of it. The SHA-2 names are accepted only
								// as exactly two parts, such as "SHA-256", so they always give the
								// full MAC.
								hash = Base64Codec.splitWithTrim(hmac, sep, true);
								block = null;
								// Index of the optional output length in bits within the algorithm name.
								int lengthIndex = 2;
								if (Base64Codec.equalsIgnoreCaseOf("SHA1", hash[0])) {
									block = new HmacSha1(this.hmacKey);
									lengthIndex = 1;
								}
								else if (Base64Codec.equalsIgnoreCaseOf("MD5", hash[0])) {
									block = new Md5Digest2(this.hmacKey);
									lengthIndex = 1;
								}
								else if (Base64Codec.equalsIgnoreCaseOf("RIPEMD160", hash[0])) {
									block = new Ripemd160Digest(this.hmacKey);
									lengthIndex = 1;
								}
								else if (Base64Codec.equalsIgnoreCaseOf("SHA", hash[0]) && hash.length == 2) {
									if (Base64Codec.equalsIgnoreCaseOf("224", hash[1])) {
										block = new Sha224Digest(this.hmacKey);
									}
									else if (Base64Codec.equalsIgnoreCaseOf("256", hash[1])) {
										block = new Sha256Digest(this.hmacKey);
									}
									else if (Base64Codec.equalsIgnoreCaseOf("384", hash[1])) {
										block = new Sha384Digest(this.hmacKey);
									}
									else if (Base64Codec.equalsIgnoreCaseOf("512", hash[1])) {
										block = new Sha512Hmac(this.hmacKey);
									}
								}
								else {
									lengthIndex = 1;
								}
								if (block == null) {
									throw new CryptoException(19, "HMAC algorithm \"" + hash[0] + "\" is not supported.");
								}

								byte[] mac = block.digestStream(this.input);
								int macLen = mac.length;
								int hashLen = macLen;
								if (hash.length > lengthIndex) {
									hashLen = Math.min(macLen, Integer.parseInt(hash[lengthIndex]) / 8);
								}

								this.output.write(mac, 0, hashLen);
							}
							catch (Exception e) {
								throw new CryptoException(19, CryptoException.messageOf(e));
							}
							break;
						case 12:
							this.encodeModifiedUtf7();
							break;
						case 13:
							this.encodeBase32();
							break;
					}

					// The file index reported by the rotating output becomes this operation's
					// result value.
					if (this.output instanceof RotatingFileOutput) {
						this.resultValue = ((RotatingFileOutput)this.output).getFileIndex();
					}

					if (this.output instanceof ByteArrayOutputStream) {
						this.decodedData = ((ByteArrayOutputStream)this.output).toByteArray();
					}
				}
			}

		}
		catch (IOException e) {
			throw new CryptoException(e);
		}
		finally {
			// Runs on success and on failure alike: owned streams are closed and the busy flag is
			// cleared, so the instance can be used again.
			this.closeStreams();
			this.operationState = 0;
			this.outputIsFile = false;
		}

	}

	/** Result of the last Decode operation when no output stream or file was used. */
	public final byte[] getEncodedData() {
		return this.encodedData;
	}

	/** Result of the last Encode operation when no output stream or file was used. */
	public final byte[] getDecodedData() {
		return this.decodedData;
	}

	public final void clearUpperCase() {
		this.upperCaseHex = false;
	}

	/**
	 * Because T is erased, the cast does nothing at run time, and the original throwable, even a
	 * checked IOException, leaves unwrapped. The RuntimeException return type only lets callers
	 * write "throw rethrowUnchecked(t)" so the compiler sees that path end; the method never
	 * returns normally.
	 */
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		throw (T)thrown;
	}
}
