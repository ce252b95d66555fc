/*
 * Computes an Adler-32 checksum incrementally: update folds each byte into two running sums modulo
 * 65521, getValue places sum2 above sum1 in one value, and getBytes emits that value big-endian.
 */
package crypto;

/**
  * Adler-32 checksum algorithm.
  */
public final class Adler32Checksum implements Checksum {

	int modulus = 65521;
	int sum1 = 1;
	int sum2 = 0;

	@Override
	public final long getValue() {
		return ((long) sum2 << 16) + sum1;
	}

	@Override
	public final void update(byte[] data, int off, int len) {
		for (int k = off; k < off + len; k++) {
			sum1 = (sum1 + (data[k] & 0xff)) % modulus;
			sum2 = (sum2 + sum1) % modulus;
		}
	}

	/** Returns the checksum as 4 big-endian bytes */
	public final byte[] getBytes() {
		long v = getValue();
		byte[] b = new byte[4];
		for (int k = 0; k < 4; k++) {
			b[k] = (byte) ((v >> 24 - k * 8) & 0xff);
		}
		return b;
	}
}
