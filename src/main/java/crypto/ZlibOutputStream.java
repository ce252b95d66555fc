/*
 * Output stream that writes a two-byte header, passes data through the superclass encoder and ends
 * with the bytes of a running checksum as trailer.
 */
package crypto;

import java.io.IOException;
import java.io.OutputStream;

public final class ZlibOutputStream extends EncodingOutputStream
{
	private static byte[] HEADER = { 0x78, (byte)0x9C };
	private Adler32Checksum checksum = new Adler32Checksum();

	
	public ZlibOutputStream(OutputStream stream)
	{
		super(stream);
	}
	

	@Override
	protected final void writeHeader() throws IOException
	{
		this.sink.write(HEADER, 2);
	}


	@Override
	protected final void writeTrailer() throws IOException
	{
		byte[] checksum = this.checksum.getBytes();
		this.sink.write(checksum, checksum.length);
	}


	@Override
	public final void write(byte[] buffer, int offset, int count) throws IOException
	{
		super.write(buffer, offset, count);
		// The checksum is fed the bytes the caller wrote, not the encoded output, after the
		// superclass has handled them.
		this.checksum.update(buffer, offset, count);
	}
}
