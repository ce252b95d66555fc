/*
 * Delegates long decoding and encoding to Base64Codec, passing every argument unchanged.
 */
package crypto;

final class LongCodec extends BitCodec
{
	@Override
	public final long decodeLong(byte[] bytes, int lengthInBits, int signFlags)
	{
		return Base64Codec.readLongChecked(bytes, lengthInBits, signFlags);
	}
        

	@Override
	public final void encodeLong(long value, byte[] bytes, int offset, int lengthInBits)
	{
		Base64Codec.writeLongForward(value, bytes, offset, lengthInBits);
	}
}
