package crypto;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A thread that takes the data buffered by its socket connection
 * and performs the write operations to the socket resource.
 */
final class SocketWriter extends Thread {
	/**
	 * A reference to the socket connection that
	 * owns this writer.
	 */
	final SocketConnection owner;

	/**
	 * The number of bytes held in the current write buffer.
	 */
	int index;

	/**
	 * The number of bytes accepted by the last write call.
	 */
	int chunk;

	/**
	 * The current write buffers.
	 */
	byte[][] buffers;

	/**
	 * The current write buffer.
	 */
	byte[] buffer;

	/**
	 * The current state of the writer.
	 */
	int state = 4;

	/**
	 * The current output stream.
	 */
	volatile OutputStream out;

	/**
	 * The socket resource associated with this writer.
	 */
	volatile Socket socket;

	/**
	 * The current buffer index number.
	 */
	byte buffer_;

	/**
	 * Whether the buffers are pending a reallocation.
	 */
	boolean pending;

	/**
	 * Whether a write was refused because the buffer was full.
	 */
	boolean blocked;

	/**
	 * Whether this thread is active.
	 */
	boolean active = true;

	/**
	 * Creates the writer for the specified connection.
	 */
	SocketWriter(SocketConnection owner) { this.owner = owner; }

	/**
	 * Closes the socket for this writer.
	 */
	final void close() {
		// A successful close leaves cause null, and onError2 below still runs with that null cause
		// while the writer is active.
		CryptoException cause;
		try {
			owner.owner.closeTransportSockets(this.socket);
			cause = null;
		}
		catch (IOException e) { cause = new CryptoException(e); }
		// The socket and stream are dropped even when closing failed, so a failed close is never
		// retried.
		socket = null;
		out = null;
		// Raise an error
		synchronized (owner.lock) {
			if (active) owner.onError2(cause);
		}
	}

	/**
	 * Adopts the socket of the owning connection.
	 */
	final void attach() {
		socket = owner.socket;
		try {
			if (socket != null) out = socket.getOutputStream();
			else out = null;
		}
		catch (Exception e) { out = null; }
	}

	/**
	 * Prepares this writer for writing to the specified socket.
	 */
	final void open(Socket socket) {
		this.socket = socket;
		state = 1;
		chunk = 0;
		// Buffers 0 and 1 take turns as the fill buffer for write(). Buffer 2 holds the copy being
		// sent, so the socket write runs outside the lock.
		buffers = new byte[3][owner.sendBufferSize];
		buffer = buffers[buffer_];
		index = 0;
		buffer_ = 0;
		pending = false;
		blocked = false;
		active = true;
		// Without a stream, out stays null and awaitWriteState moves the writer to state 5.
		try { out = socket.getOutputStream(); }
		catch (IOException e) {
			out = null;
			owner.onError(new CryptoException(e));
		}
	}

	/**
	 * Queues data to be written, failing if it doesn't all fit in the buffer.
	 */
	final void write(byte[] data, int offset, int length) {
		// Copies as much as fits even when it then throws. With 100-byte buffers, index 90 and
		// length 30, 10 bytes are queued and index becomes 100.
		chunk = Math.min(buffer.length - index, length);
		System.arraycopy(data, offset, buffer, index, chunk);
		index += chunk;
		if (chunk < length) {
			// Lets writeBuffered call endTransition once a flush has freed space.
			blocked = true;
			throw new CryptoException(135, "Operation would block.");
		}
	}

	/*
	 * Writes socket data from a buffer.
	 */
	private void writeBuffered() {
		while (true) {
			synchronized (owner.lock) {
				// Wait for data to write
				if (index == 0) {
					// With nothing queued, this returns only when the state is no longer 2. Data
					// already queued is still flushed after a state change.
					if (state != 2) return;
					try { owner.lock.wait(); } catch (InterruptedException e) { }
				}
				// Reallocate the buffers if requested
				if (pending) {
					pending = false;
					buffers = new byte[3][owner.sendBufferSize];
				}
			}
			// Skip if there's no data to write
			if (index <= 0) continue;
			try {
				// Get data to write
				int len; byte[] buf;
				synchronized (owner.lock) {
					buf = buffers[2];
					len = index;
					System.arraycopy(buffer, 0, buf, 0, len);
					// Switch to the other write buffer
					buffer_ = (byte)(1 - buffer_);
					buffer = buffers[buffer_];
					index = 0;
					// (throttle I/O if necessary)
					long rate = getThrottleDelay();
					if (rate >= 0) {
						for (; rate > owner.sequence; rate = getThrottleDelay()) {
							owner.owner.sleepRemaining();
						}
					}
				}
				// Write data to the socket
				if (out != null) {
					out.write(buf, 0, len);
					synchronized (owner.lock) {
						// These feed getThrottleDelay: recvBytes is the time of the last write and
						// deadline the bytes written in the current window.
						owner.recvBytes = System.currentTimeMillis();
						owner.deadline += len;
					}
					synchronized (owner.lock) {
						if (active && blocked) {
							blocked = false;
							owner.endTransition();
						}
					}
				}
			}
			catch (IOException e) { // Socket error
				synchronized (owner.lock) {
					if (active) owner.onError(new CryptoException(e));
				}
			}
		}
	}

	/**
	 * Marks this writer as no longer active.
	 */
	final void deactivate() { active = false; }

	/*
	 * Waits until we can write data to the socket.
	 */
	private void awaitWriteState() {
		synchronized (owner.lock) {
			long start = System.currentTimeMillis();
			// Wait until we can write to the socket
			while (true) {
				// Remaining time is measured from the first wait, so wakeups never extend the
				// total timeout.
				long timeout = owner.owner.timeoutMillis + start - System.currentTimeMillis();
				if (state == 1) {
					state = out != null ? 2 : 5;
					return;
				}
				if (timeout <= 0) break;
				// State 4 is what isWaiting reports.
				state = 4;
				try { owner.lock.wait(timeout); } catch (InterruptedException e) { }
			}
			// Timing out before open() ends the run loop.
			state = 5;
		}
	}

	/**
	 * Stops writing, closing the socket unless the connection keeps it.
	 */
	final void shutdown() {
		if (state != 5) {
			state = 3;
			if (!owner.keepSocket && socket != null) close();
			// Wakes writeBuffered so it sees state 3 and returns. The caller must hold owner.lock,
			// as notifyAll requires.
			owner.lock.notifyAll();
		}
	}

	/*
	 * Gets the current write rate in bytes per second for I/O throttling,
	 * or -1 if there is no limit.
	 */
	private long getThrottleDelay() {
		synchronized (owner.lock) {
			long t = System.currentTimeMillis();
			// After 60000 ms without a write, both timestamps and the byte window restart.
			if (t - owner.recvBytes > 60000) {
				owner.recvBytes = owner.sentBytes = t;
				owner.resetDeadline();
			}
			if (owner.sequence <= 0) return -1;
			if (t - owner.sentBytes > 0) {
				if (owner.deadline < 0) owner.resetDeadline();
				// Bytes divided by elapsed seconds: 5000 bytes in 2500 ms gives 2000 bytes per
				// second.
				return (long)(owner.deadline / ((double)(t - owner.sentBytes) / 1000));
			}
			// When no milliseconds have passed the rate counts as 0, so no throttling happens.
			return 0;
		}
	}

	/**
	 * Requests that the write buffers be reallocated.
	 */
	final void requestResize() { pending = true; }

	/**
	 * Returns whether this writer is waiting for a socket.
	 */
	final boolean isWaiting() { return state == 4; }

	/**
	 * Stops this writer for good.
	 */
	final void terminate() {
		state = 5;
		active = false;
		// Its thread ends without closing the socket: setSocket may have attached the next
		// connection's one.
		socket = null;
		out = null;
	}

	/**
	 * Override; main thread loop.
	 */
	@Override
	public final void run() {
		Thread.currentThread().setName(owner.owner.getClass() + " writer");
		// Loop until we're done
		while (state != 5) {
			awaitWriteState();
			writeBuffered();
			synchronized (owner.lock) {
				// Each session ends by closing the socket if it is still held and not kept, before
				// waiting for the next open().
				if (this.socket != null && !owner.keepSocket) close();
			}
		}
	}
}
