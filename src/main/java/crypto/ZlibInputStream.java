package crypto;

import java.io.IOException;
import java.io.InputStream;

/**
 * Implements a basic ZLIB decompressing input stream that checks the
 * ZLIB header and the Adler-32 checksum.
 */
public final class ZlibInputStream extends AuthenticatedInputStream
{

	/**
	 * Bytes in Adler checksum.
	 */
	private static int adlerLength = 4;

	/**
	 * True after we read the header for the first time.
	 */
	private boolean headerRead = false;

	/**
	 * Adler checksum.
	 */
	private Adler32Checksum adler = new Adler32Checksum();

	/**
	 * Creates a new ZLIB decompression stream reading from the specified
	 * stream.
	 *
	 * @param returnStream the stream from which compressed data is read.
	 */
	public ZlibInputStream(InputStream returnStream)
	 throws IOException
	{
		// The byte argument only selects the private constructor.
		this(returnStream, (byte)0);
	}
	// end constructor

	/**
	 * Creates a new instance of this class.
	 *
	 * @param returnStream the stream from which compressed data is read.
	 * @param nullParam unused.
	 */
	private ZlibInputStream(InputStream returnStream, byte nullParam)
	 throws IOException
	{
		// The header is checked at construction, so a stream with a bad header fails here, before
		// any read.
		super(returnStream, new DeflateDecoder());
		readZlibHeader();
	}
	// end constructor

	private void readZlibHeader()
	 throws IOException
	{
		// Read 16-bit header.
		int zlibHeader1 = source.read();

		// Running out of input before both header bytes counts as an invalid header.
		if (zlibHeader1 == -1)
			throw new IOException("The ZLIB header is invalid.");

		int zlibHeader2 = source.read();

		if (zlibHeader2 == -1)
			throw new IOException("The ZLIB header is invalid.");

		// Compression method must be 8 (deflate).
		if ((zlibHeader1 & 0x0F) != 8)
			throw new IOException(
			 "Unsupported compression algorithm, or stream is not in zlib format.");

		// Window size must not exceed 32k.
		if ((zlibHeader1 & 0xF0) > 0x70)
			throw new IOException("Unsupported LZ77 window size.");

		// Bit 0x20 of the second byte is FDICT; a preset dictionary is rejected.
		if ((zlibHeader2 & 0x20) == 0x20)
			throw new IOException("Dictionaries are not supported.");

		// The header must be a multiple of 31.
		if (((zlibHeader1 << 8) + zlibHeader2) % 31 != 0)
			throw new IOException("FCHECK value is incorrect.");

		// Example: bytes 0x78 0x9C pass every check: method 8, window field 0x70, no dictionary
		// bit, and 0x789C = 30876 = 31 × 996.
		bytesRead += 2;
		headerRead = true;
	}

	/**
	 * Handles extra processing at the end of data in a ZLIB stream.
	 */
	@Override
	protected final void finish()
	{
		// Read the footer from the deflator and validate the checksum.
		byte[] writtenChecksum = readFooter(adlerLength);
		// The checksum covers only bytes returned by read(), so all output must pass through it
		// before finish runs.
		byte[] calculatedChecksum = adler.getBytes();

		// Any differing byte fails with code 127.
		for (int index = 0; index < writtenChecksum.length; index++) {

			if (writtenChecksum[index] != calculatedChecksum[index])
				throw new CryptoException(127,
				 "The Adler-32 checksum is incorrect.");
		}

	}
	// end finish

	/**
	 * Reads a block of bytes from the stream and writes the data to a
	 * given buffer.
	 *
	 * @param buffer the buffer to receive the data.
	 * @param offset The byte offset in buffer at which to begin writing bytes.
	 * @param count The maximum number of bytes to read.
	 * @return The number of bytes read.
	 */
	@Override
	public final int read(byte[] buffer, int offset, int count)
	 throws IOException
	{
		// Covers any path where the header has not yet been read.
		if (!headerRead)
			readZlibHeader();

		// This local shadows the bytesRead field, which this method leaves unchanged.
		int bytesRead = super.read(buffer, offset, count);

		// Perform adler checksum over returned bytes.
		if (bytesRead > 0)
			adler.update(buffer, offset, bytesRead);

		return bytesRead;
	}
	// end read

}
// endClass
