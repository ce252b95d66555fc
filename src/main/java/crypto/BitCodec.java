/*
 * Contract for encoding a long into a byte array and decoding it back.
 */
package crypto;

abstract class BitCodec
{
	public abstract void encodeLong(long value, byte[] dst, int dstOffset, int valueSize);
	public abstract long decodeLong(byte[] src, int srcOffset, int valueSize);
}
