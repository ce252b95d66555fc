package crypto;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

/**
 * Implements a simple data wrapper that writes to an application-defined
 * stream.
 */
public final class ChunkedOutputStream
	implements Transport
{

	/**
	 * Buffer queue; not used by this class.
	 */
	Vector pendingBuffers = new Vector();

	/**
	 * Listener list; not used by this class.
	 */
	Vector listeners = new Vector();

	/**
	 * Byte counter; not updated by this class.
	 */
	long bytesWritten = 0L;

	/**
	 * Current buffer.
	 */
	byte[] buffer = new byte[1000];

	/**
	 * Total used buffer size.
	 */
	int bufferCount = 0;

	/**
	 * True if the output stream will be closed when this
	 * stream closes.
	 */
	private boolean closeOnDone = false;

	/**
	 * Target stream.
	 */
	private OutputStream target;

	/**
	 * Event subscriber.
	 */
	private Tagged listener;

	/**
	 * Creates a new instance writing to the specified stream.
	 *
	 * @param returnStream the stream to which output is written.
	 */
	public ChunkedOutputStream(OutputStream returnStream)
	{
		this.target = returnStream;
		this.listener = null;
	}
	// end constructor

	/**
	 * Makes close() also close the target stream.
	 */
	@Override
	public final void open()
	{
		// Only open() makes close() close the target; by default the target is left open.
		this.closeOnDone = true;
	}
	// end open

	/**
	 * Writes any buffered data, then the given bytes, to the target stream.
	 *
	 * @param buffer the bytes to write.
	 * @param count number of bytes to write.
	 */
	@Override
	public final void write(byte[] buffer, int count)
	 throws IOException
	{
		// Buffered bytes go out before the new ones, keeping output in write order; the buffer
		// then counts as empty.
		if (this.bufferCount != 0) {

			if (this.target != null)
				this.target.write(this.buffer, 0, bufferCount);

			// The listener is not notified.
			if (this.listener != null) {
				Tagged listener = this.listener;
				byte[] pending = this.buffer;
				int pendingCount = this.bufferCount;
			}

			this.bufferCount = 0;
		}

		// A zero count writes nothing, so write(null, 0) only drains the buffer.
		if (count != 0) {

			// With a null target the data is dropped.
			if (this.target != null)
				this.target.write(buffer, 0, count);

			// The listener is not notified.
			if (this.listener != null) {
				Tagged listener = this.listener;
			}
		}
	}
	// end write

	/**
	 * Flushes the stream.
	 */
	@Override
	public final void flush()
	 throws IOException
	{
		// Drains the buffer before flushing the target.
		this.write(null, 0);
		if (this.target != null)
			this.target.flush();
	}
	// end flush

	/**
	 * Flushes the stream and closes the target if open() was called.
	 */
	@Override
	public final void close()
		throws IOException
	{
		this.write(null, 0);

		// close always drains buffered data, even when the target stays open.
		if (this.target != null && this.closeOnDone)
			this.target.close();
	}
	// end close
}
// endClass
