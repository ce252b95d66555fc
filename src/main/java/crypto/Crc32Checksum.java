/*
 * Instances compute standard CRC-32 through the inherited CRC32 methods. The table built once in
 * the static block serves only the static update step.
 */
package crypto;

import java.util.zip.CRC32;

/**
 * CRC-32 (ISO 3309, as in zip and yEnc); the JDK's CRC32 does the work. The static step is the bare
 * table update, without the pre- and post-inversion, that the zip encryption keys use.
 */
public final class Crc32Checksum extends CRC32 implements Checksum {

	private static final int[] TABLE = new int[256];

	static {
		for (int n = 0; n < 256; n++) {
			int c = n;
			for (int k = 0; k < 8; k++) {
				// 0xEDB88320 is the bit-reversed CRC-32 polynomial, so each table entry is built
				// by shifting right eight times.
				c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
			}
			TABLE[n] = c;
		}
	}

	static int update(int crc, byte b) {
		// The & 0xFF keeps the index between 0 and 255 even though a byte is signed.
		return TABLE[(crc ^ b) & 0xFF] ^ (crc >>> 8);
	}
}
