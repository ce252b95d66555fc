/*
 * Socket client that delivers transfer data to a local destination: a caller's OutputStream when
 * set, otherwise a RandomAccessFile opened through simulator.openTruncated by sendSocks4Connect.
 * writeWithTerminator writes to whichever is open and sendSocks5Connect closes them, so the open
 * must precede writes and the close follows the transfer or any failed write. onBinaryData keeps a
 * running byte count for onData, and onOutputData cuts text out of buffered data at sendPrefix.
 */
package crypto;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

public class FileOutput extends ProxySocketClient
{
	protected static final byte[] SPACE_BYTES = Base64Codec.stringToLatin1Bytes(" ");
	protected static final byte[] DASH_BYTES = Base64Codec.stringToLatin1Bytes("-");

	// --- Transfer settings ---

	protected int lineLength;
	protected ByteBuilder buffer = new ByteBuilder();
	protected String text = null;
	protected InputStream input = null;
	protected String filePath = "";
	protected String fileName = "";
	protected int errorMode = 0;
	protected OutputStream output = null;
	private RandomAccessFile randomFile = null;

	/**
	 * Total bytes received through onBinaryData, reported to onData after each chunk.
	 */
	long offset = 0;

	protected ProgressTracker[] buffers =
		new ProgressTracker[] { new ProgressTracker(), new ProgressTracker() };

	int marker = 0;


	// --- Constructor ---

	FileOutput(Object host, Object port)
	{
		this(host, port, (byte)0);
	}


	private FileOutput(Object host, Object port, byte mode)
	{
		super(host, null, port);
		this.setTimeout(60);
		this.enableSynchronization();
	}


	// --- Firewalling ---

	@Override
	void updateFirewallType()
	{
		// A requested mode of 0 means choose automatically: 2 when the remote port equals marker,
		// otherwise 1.
		this.connectionMode = this.requestedMode;

		if (this.connectionMode == 0)
		{
			this.connectionMode = (this.remotePort == this.marker) ? 2 : 1;
		}
	}


	public void setLineLength(int lineLength)
	{
		this.lineLength = lineLength;
	}


    // --- Events ---

	public void onData(int mode, long length, byte[] bytes) {}

	@Override
	public void logNumbered(int id, String text) {}


	@Override
	public void onBinaryData(int length, byte[] data)
	{
		if (this.error == null)
		{
			this.offset += length;
			this.onData(0, this.offset, data);
		}
	}


	/**
	 * The stream takes precedence over the file, and with neither open the data is dropped; a
	 * failed write closes both before throwing 304.
	 */
	protected final void writeWithTerminator(byte[] output, int length, byte[] suffix)
	{
		if (this.output != null)
		{
			try
			{
				this.output.write(output, 0, length);

				if (suffix.length > 0)
				{
					this.output.write(suffix);
				}
			}
			catch (IOException x)
			{
				this.sendSocks5Connect();
				throw new CryptoException(304, "Cannot write to local stream.");
			}
		}
		else if (this.randomFile != null)
		{
			try
			{
				this.randomFile.write(output, 0, length);

				if (suffix.length > 0)
				{
					this.randomFile.write(suffix);
				}
			}
			catch (IOException x)
			{
				this.sendSocks5Connect();
				throw new CryptoException(304, "Cannot write file \"" + this.fileName + "\".");
			}
		}
	}


	@Override
	public void onOutputData(byte[] data, boolean force)
	{
		// Forced data arriving with nothing buffered becomes text whole, with no separator search.
		if ((this.buffer.length == 0) && (force))
		{
			this.text = Base64Codec.bytesToLatin1(data, 0, data.length);
		}
		else
		{
			this.buffer.setBytes(data);

			if (force)
			{
				this.buffer.appendString(Base64Codec.bytesToDefaultString(this.sendPrefix));
			}

			int index = -1;
			int length = 0;

			if (this.sendPrefix.length > 0)
			{
				index = this.buffer.indexOf(this.sendPrefix);
				length = this.sendPrefix.length;
			}

			// Example: a two-byte sendPrefix found at index 3 makes text bytes 0 to 2 and shifts
			// the five bytes through the separator out of the buffer.
			if (index != -1)
			{
				this.text = Base64Codec.bytesToLatin1(this.buffer.buffer, 0, index);
				ByteBuilder builder = this.buffer;
				int sourceIndex = index + length;

				// Drop the extracted text and its separator from the buffer
				if ((sourceIndex > 0) && (sourceIndex <= builder.length))
				{
					System.arraycopy(builder.buffer, sourceIndex, builder.buffer, 0, builder.length - sourceIndex);
					builder.length = builder.length - sourceIndex;
				}
			}

			// Without a separator the data stays buffered and auto-flush is left unchanged.
			if (index == -1)
			{
				return;
			}
		}

		this.setAutoFlush(false);
	}


	// --- File handling ---

	public String getFileName()
	{
		return this.fileName;
	}


	public void setFileName(String value)
	{
		// A non-empty name drops the output stream so writes go to the file.
		this.fileName = Base64Codec.nullToEmpty(value);

		if (this.fileName.length() != 0)
		{
			this.output = null;
		}
	}


	// --- Protocol ---

	@Override
	final void writeRaw(byte[] data)
	{
		this.writeBytes(data, data.length, 1);
	}


	public final int getLineLength()
	{
		return this.lineLength;
	}


	public void onLine(int lineCount, String line) {}


	void finishIfIdle()
	{
		// Held under lock so the closed check and the shutdown cannot interleave with other
		// synchronized work.
		synchronized (this.lock)
		{
			if (!this.isConnected())
			{
				this.setAutoFlush(false);
				this.buffer.reset();
				this.connectOrDisconnect(true, true);
			}
		}
	}


	@Override
	void pushThread()
	{
		super.pushThread();
		this.transferMode = 1;
	}


	final void writeString(String data)
	{
		this.writeRaw(charsetSettings.encodeString(data));
	}


	protected final boolean getAuthScheme()
	{
		return ((this.output != null) || (this.fileName.length() != 0));
	}


	protected final long getSourceSize()
	{
		long result = 0;

		if (this.input != null)
		{
			try
			{
				result = this.input.available();
			}
			catch (Exception x) {}
		}
		else if ((this.filePath != null) && (this.filePath.length() > 0))
		{
			File file = new File(this.filePath);

			if (!file.exists())
			{
				// A path naming a missing file is an error; with no stream and no path the size is
				// 0.
				throw new CryptoException(303, "Specified file does not exist.");
			}
			
			result = file.length();
		}

		return result;
	}


	protected final void sendSocks4Connect()
	{
		try
		{
			this.randomFile = simulator.openTruncated(this.fileName);
		}
		catch (IOException x)
		{
			CryptoException error = new CryptoException(304, "Cannot open/write file \"" + this.fileName + "\".");

			// Mode 0 throws, 1 reports through onError and continues, any other value ignores the
			// failure; randomFile is not replaced in either of the last two cases.
			switch (this.errorMode)
			{
				case 0:
					throw error;
				case 1:
					this.onError(error);
					break;
			}
		}
	}


	protected final void sendSocks5Connect()
	{
		// The caller's stream is closed and forgotten only when close-after-transfer is set, while
		// the file is always closed and released.
		if ((this.output != null) && (this.isCloseStreamAfterTransfer()))
		{
			try
			{
				this.output.close();
			}
			catch (IOException x) {}
			finally
			{
				this.output = null;
			}
		}

		if (randomFile != null)
		{
			try
			{
				this.randomFile.close();
			}
			catch (IOException x) {}
			finally
			{
				this.randomFile = null;
			}
		}
	}


	public void completeConnection() {}

	public void waitForMainThread() {}
}
