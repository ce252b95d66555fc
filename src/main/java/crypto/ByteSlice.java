/*
 * Holds a byte array together with a read position that starts at zero.
 */
package crypto;

final class ByteSlice
{
	// fields
	byte[] data;
	int offset = 0;
}
