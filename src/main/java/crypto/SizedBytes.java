package crypto;

final class SizedBytes
{
	// fields
	public int length = 0;
	public byte[] data = TextConstants.EMPTY_BYTES;

	public SizedBytes()
	{
		this.length = 0;
	}

	SizedBytes( PacketBuffer packetBuffer )
	{
		this.length = packetBuffer.readShort();
		this.data = packetBuffer.readBytes( packetBuffer.readShort() );
	}

	public SizedBytes( byte[] data )
	{
		this.length = 10;
		this.data = data;
	}
}
