/*
 * Pairs an int avId with a byte array.
 */
package crypto;

final class SizedBytes
{
	// fields
	public int avId = 0;
	public byte[] data = TextConstants.EMPTY_BYTES;

	public SizedBytes()
	{
		this.avId = 0;
	}

	SizedBytes( PacketBuffer packetBuffer )
	{
		// Order matters here: the id short is read first, then a length short, then exactly that
		// many bytes.
		this.avId = packetBuffer.readShort();
		this.data = packetBuffer.readBytes( packetBuffer.readShort() );
	}

	public SizedBytes( byte[] data )
	{
		// Building from a byte array alone always sets avId to 10.
		this.avId = 10;
		this.data = data;
	}
}
