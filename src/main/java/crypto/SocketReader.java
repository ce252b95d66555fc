package crypto;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;

/**
 * A thread that reads socket connection data from its socket resource,
 * splits it into messages as needed, and then performs the
 * appropriate callback event to the socket's handler.
 */
final class SocketReader extends Thread {
	/**
	 * A reference to the socket connection that
	 * owns this reader.
	 */
	final SocketConnection owner;

	/**
	 * The main state of this reader.
	 */
	int state;

	/**
	 * The current input stream.
	 */
	volatile InputStream in;

	/**
	 * The socket resource associated with this reader.
	 */
	volatile Socket socket;

	/**
	 * The main read buffer for this reader.
	 */
	private byte[] buffer;

	/**
	 * Whether there is unprocessed data in the buffer.
	 */
	private boolean pending;

	/**
	 * The start index of the undelivered data.
	 */
	private int idx_sta;

	/**
	 * The end index of the processed data.
	 */
	private int idx_end;

	/**
	 * The index of the last read data.
	 */
	private int idx_last;

	/**
	 * Whether this thread has finished a read pass.
	 */
	boolean ready;

	/**
	 * Whether buffered data remains to be processed.
	 */
	boolean has_data = false;

	/**
	 * Whether the reader is actively reading.
	 */
	boolean active = true;

	/**
	 * Whether the reader is not in the middle of connecting.
	 */
	boolean connecting = true;

	/**
	 * Whether the stream has ended.
	 */
	boolean eof = false;

	/**
	 * The line terminator that ended the last delivered line, or -1.
	 */
	private int lastByte = -1;

	/**
	 * Whether we're paused or not.
	 */
	boolean paused = false;

	/**
	 * Whether the reader is about to read from the socket.
	 */
	boolean dataFlushed = false;

	/**
	 * Creates the reader for the specified connection.
	 */
	SocketReader(SocketConnection owner) {
		this.owner = owner;
		// State 4 means waiting for open().
		this.state = 4;
	}

	/*
	 * Gets and wraps a buffer index to this reader's buffer size limitations.
	 */
	private int getRelativeIndex(int idx, int i) {
		// Wraps at most once, so i must lie within plus or minus buffer.length. With length 10,
		// idx 8 and i 3 the result is 1.
		idx += i;
		if (idx < 0) idx += buffer.length;
		else if (idx >= buffer.length) idx -= buffer.length;
		return idx;
	}

	/*
	 * Moves a buffer index, returning -1 if fewer than the given number
	 * of read bytes remain from there.
	 */
	private int getBackIndex(int idx, int i, int off) {
		// Returns -1 when fewer than off read bytes lie between the moved index and idx_last. With
		// length 10, idx_last 5 and idx 3: i 1 gives 4, while i 2 gives 5 and so -1 for off 1.
		// With off 0 it never returns -1.
		i = getRelativeIndex(idx, i);
		return getRelativeIndex(idx_last, -i) < off ? -1 : i;
	}

	/*
	 * Connects this reader to the socket resource.
	 */
	private void connect() {
		// Check if we can connect
		synchronized (owner.lock) {
			if (this.state != 2) return;
		}
		boolean prebound = false;
		// A socket supplied through open() is used as it is. It is not created here and not closed
		// on failure.
		if (this.socket != null) prebound = true;
		try {
			if (!prebound) {
				// Verify address
				if (owner.remoteHost.length() == 0)
					throw new CryptoException(102, "The RemoteHost address is invalid.");
				// Check if we can connect
				synchronized (owner.lock) {
					if (state != 2) return;
					// (flag that we're connecting)
					this.connecting = false;
				}
				// Resolve the remote host adapter
				InetAddress adapter = InetAddress.getByName(owner.remoteHost);
				// A local binding is made when a local host, a local port or closing is set.
				if (owner.localHost.length() > 0 || owner.localPort != 0 || owner.closing) {
					// Check if we have a local host
					String localHost = owner.localHost;
					if (localHost == null || localHost.length() == 0) localHost = "localhost";
					// Resolve the local host adapter
					InetAddress localAdapter = null;
					for (InetAddress a : InetAddress.getAllByName(localHost)) {
						// Takes a local address of the same class as the remote one, so both ends
						// use one address family.
						if (a.getClass() == adapter.getClass()) {
							localAdapter = a;
							localHost = a.getHostAddress();
							break;
						}
					}
					if (localAdapter == null)
						throw new CryptoException(1118, "The LocalHost address is invalid.");
					SecurityManager sm = System.getSecurityManager();
					// Special case for custom local ports
					if (owner.localPort != 0) {
						if (sm != null) sm.checkConnect(localHost, owner.localPort);
						socket = new Socket(adapter, owner.remotePort, localAdapter, owner.localPort);
					}
					else if (owner.closing) {
						boolean connected = false;
						// Try local ports from a time-based start point
						for (int port = (int)(System.currentTimeMillis() % 300) + 512;
							port < 1000 && !connected;
							port++) {
							try {
								if (sm != null) sm.checkConnect(localHost, port);
								socket = new Socket(adapter, owner.remotePort, localAdapter, port);
								connected = true;
							}
							catch (ConnectException e) {
								// Proceed to set exception below
								throw new CryptoException
									(e, 10061, "System error: No connection could be made because the target machine actively refused it.");
							}
							catch (SocketException e) { owner.owner.resetTimeout(); }
						}
						// Check whether we connected or not
						if (!connected) {
							owner.disconnect();
							CryptoException cause =
								new CryptoException(5001, "All addresses are in use at this moment.");
							owner.onFailure(cause);
							return;
						}
					}
					else socket = new Socket(adapter, owner.remotePort, localAdapter, 0);
				}
				else socket = new Socket(adapter, owner.remotePort);
				// Check if we can connect
				synchronized (owner.lock) {
					// The connect call blocks, so the state is checked again afterwards.
					if (this.state != 2) {
						try { owner.owner.closeTransportSockets(this.socket); } catch (IOException e) { }
						this.connecting = true;
						this.socket = null;
						return;
					}
				}
			}
			if (prebound) socket.setSoLinger(false, 0);
			owner.applySocketOptions(socket, false);
			synchronized (owner.lock) {
				// Check if we can connect
				if (this.state == 2) {
					in = socket.getInputStream();
					// The input stream is taken before the owner is given the socket.
					owner.setSocket(this.socket);
				}
				if (this.state == 2) {
					owner.startWriter(this.socket);
					owner.connectionEstablished();
				}
				else if (!prebound) {
					// If the state changed during connect, a socket this reader created is closed
					// here.
					try { owner.owner.closeTransportSockets(this.socket); } catch (IOException e) { }
				}
				this.connecting = true;
			}
		}
		catch (Exception e) {
			// Close the socket if necessary
			if (!prebound && this.socket != null) {
				try { owner.owner.closeTransportSockets(this.socket); } catch (IOException e_) { }
			}
			synchronized (owner.lock) {
				// Report to the socket handler
				if (this.state == 2) {
					owner.onFailure(new CryptoException(e));
					// After a reported failure the reader waits for the next open().
					this.state = 4;
				}
				this.connecting = true;
			}
		}
		// Release the socket reference
		this.socket = null;
	}

	/**
	 * Adopts the socket of the owning connection.
	 */
	final void attach() {
		socket = owner.socket;
		try {
			if (socket != null) in = socket.getInputStream();
			else in = null;
		}
		catch (Exception e) { in = null; }
		// A newly adopted socket has not reached end of stream.
		eof = false;
	}

	/**
	 * Prepares this reader for reading from the specified socket.
	 */
	final void open(Socket socket) {
		this.socket = socket;
		state = 1;
		// Wakes openSession. The caller must hold owner.lock, as notifyAll requires.
		owner.lock.notifyAll();
	}

	/*
	 * Copies socket data into a read buffer.
	 */
	private void copyBuffered(byte[] buf, int len) {
		// The buffer is circular, so data from idx_sta may wrap. With length 10, idx_sta 8 and len
		// 5, two bytes come from 8–9 and three from 0–2.
		if (idx_last > idx_sta) System.arraycopy(buffer, idx_sta, buf, 0, len);
		else if (idx_sta + len <= buffer.length) {
			System.arraycopy(buffer, idx_sta, buf, 0, len);
		}
		else {
			System.arraycopy(buffer, idx_sta, buf, 0, buffer.length - idx_sta);
			len -= buffer.length - idx_sta;
			System.arraycopy(buffer, 0, buf, buffer.length - idx_sta, len);
		}
	}

	/*
	 * Callback for data to be processed.
	 */
	private void deliver(byte[] buf, boolean delimited) {
		synchronized (owner.lock) {
			// Check if we can deliver
			while (state == 2 && active) {
				// Wait if we're not ready to continue processing
				if (!owner.readAhead) {
					try { owner.lock.wait(); } catch (InterruptedException e) { }
					continue;
				}
				// We can report the data, so call back to the socket's handler
				owner.owner.resetTimeout();
				owner.onReceive(buf, delimited);
				// Process data
				idx_sta = idx_end;
				owner.lock.notifyAll();
				return;
			}
			// Delivery was abandoned, so the scan position rolls back and the same data is
			// processed again.
			idx_end = idx_sta;
			lastByte = -1;
		}
	}

	/*
	 * Reads socket data into a buffer.
	 */
	private boolean readInput() throws IOException {
		int len;
		// Check if we need to read more data
		if (idx_last >= idx_sta) {
			len = buffer.length - idx_last;
			// (never let the buffer fill up completely)
			if (idx_sta == 0) len--;
			try {
				// Socket read
				len = in.read(buffer, idx_last, len);
				owner.owner.recordData(1, buffer, idx_last, len);
				if (len == -1) return false;
			}
			catch (InterruptedIOException e) { return true; }
			idx_last = getRelativeIndex(idx_last, len);
			pending = true;
		}
		if (idx_last < idx_sta) {
			// Free space between the wrapped end and idx_sta, less the spare slot, capped at 2048.
			// With idx_sta 100 and idx_last 10 this is 89.
			len = idx_sta - idx_last - 1;
			len = len <= 2048 ? len : 2048;
			try {
				// Socket read
				len = in.read(buffer, idx_last, len);
				owner.owner.recordData(1, buffer, idx_last, len);
				if (len == -1) return false;
			}
			catch (InterruptedIOException e) { return true; }
			idx_last = getRelativeIndex(idx_last, len);
			pending = true;
		}
		return true;
	}

	/**
	 * Returns whether this reader is neither connecting nor stopped.
	 */
	final boolean isConnectable() { return connecting && state != 5; }

	/*
	 * Processes socket data from an input stream.
	 */
	private void processInput() {
		CryptoException cause = null;
		boolean success = true;
		outer: while (true) {
			// Update our reader state
			synchronized (owner.lock) {
				// Check if we can deliver data
				if (state != 2) return;
				// Restart processing from the undelivered data if necessary
				if (!active || has_data) {
					idx_end = idx_sta;
					pending = true;
					active = true;
					has_data = false;
				}
			}
			// Process buffered data
			if (pending && idx_end != idx_last) {
				// Skip a line feed that follows a carriage return
				if (lastByte != -1) {
					// After a line ended by CR, a following LF is dropped so CR LF ends only one
					// line. If no byte has arrived yet, lastByte waits for the next read.
					if (lastByte == '\r' && buffer[idx_end] == '\n') {
						idx_end = getBackIndex(idx_end, 1, 0);
						idx_sta = idx_end;
					}
					lastByte = -1;
					continue;
				}
				// (line reading processor)
				if (owner.blocking) {
					// The first pass looks at idx_end itself. Later passes step forward one byte
					// until idx_last.
					for (int i = 0; true; i = 1) {
						// Locate the next byte, if any
						int found = getBackIndex(idx_end, i, 1);
						if (found == -1) break;
						idx_end = found;
						byte b = buffer[idx_end];
						if (b != '\r' && b != '\n') continue;
						// Found a line terminator
						idx_end = getRelativeIndex(idx_end, 1);
						// The delivered line leaves out its terminator. With idx_sta 0 and a
						// terminator at 4, idx_end is 5 and 4 bytes are delivered.
						byte[] buf = new byte[getRelativeIndex(idx_end, -idx_sta) - 1];
						copyBuffered(buf, buf.length);
						lastByte = b;
						deliver(buf, true);
						continue outer;
					}
				}
				// (delimited message processor)
				byte[] delim = owner.payload;
				if (delim.length != 0) {
					boolean matched = false;
					int max = delim.length;
					int length = owner.maxPacketSize;
					// A positive pendingBytes caps the message length.
					if (owner.pendingBytes > 0) {
						length = Math.min(owner.pendingBytes, length);
					}
					for (int i = 0; true; i = 1) {
						// Locate the next position that could hold a delimiter
						int found = getBackIndex(idx_end, i, max);
						if (found == -1) break;
						idx_end = found;
						byte[] buf;
						// A message that reaches the length limit without a delimiter is delivered
						// whole and flagged as not delimited.
						if (length > 0 && getRelativeIndex(idx_end, -idx_sta) == length) {
							// Deliver a full-length message without a delimiter
							buf = new byte[length];
							copyBuffered(buf, buf.length);
						}
						else {
							// Check for the delimiter at this position
							int pos = idx_end;
							int j = 0;
							for (; j < max && buffer[pos] == delim[j]; pos = getRelativeIndex(pos, 1), j++) { }
							if (j != max) continue;
							// We found our delimiter
							j = getRelativeIndex(pos, -idx_sta) - max;
							buf = new byte[j];
							copyBuffered(buf, buf.length);
							idx_end = pos;
							matched = true;
						}
						deliver(buf, matched);
						continue outer;
					}
				}
				// (deliver data up to the maximum packet size)
				int max = owner.getMaxPacketSize();
				if (owner.pendingBytes != 0) max = Math.min(owner.pendingBytes, max);
				byte[] buf;
				// max bytes are delivered once buffered. With no delimiter configured, everything
				// buffered is delivered; otherwise more data is awaited.
				if (getRelativeIndex(idx_last, -idx_sta) >= max) {
					// Read the socket data
					buf = new byte[max];
					copyBuffered(buf, buf.length);
					idx_end = getRelativeIndex(idx_sta, max);
				}
				else if (owner.payload.length == 0) {
					// Read the socket data
					buf = new byte[getRelativeIndex(idx_last, -idx_sta)];
					copyBuffered(buf, buf.length);
					idx_end = idx_last;
				}
				else buf = null;
				if (buf != null) {
					deliver(buf, false);
					continue;
				}
				pending = false;
			}
			// Check if we paused our reader
			synchronized (owner.lock) {
				if (paused) {
					// While paused, the reader checks every 100 ms instead of reading.
					try { owner.lock.wait(100); }
					catch (InterruptedException e) { }
					continue;
				}
				// setPaused waits for this read pass to finish while this is set.
				dataFlushed = true;
			}
			// Check if we need to read input
			if (success && !eof) {
				try {
					// Socket read
					success = readInput();
					// Check if the stream has ended
					if (!success && owner.owner.hasSslSocket()) {
						// A -1 read counts as end of stream only if the owner confirms it. success
						// then stays true and onEndOfStream is reported below.
						eof = true; success = true;
					}
				}
				catch (IOException e) {
					// Catch socket read error
					cause = new CryptoException(e);
					success = false;
				}
			}
			// Signal that a read pass has finished
			synchronized (owner.lock) {
				if (!ready) {
					ready = true;
					owner.lock.notifyAll();
				}
				dataFlushed = false;
			}
			// Report the end of stream if necessary
			if (eof && owner.state == 2) {
				owner.owner.stopSsl();
				continue;
			}
			// Keep reading while the stream is good
			if (success) continue;
			// Check if we stopped reading input
			synchronized (owner.lock) {
				if (!active) continue;
				// Process any data still left in the buffer first
				has_data = getRelativeIndex(idx_last, -idx_sta) != 0;
				if (has_data) continue;
			}
			if (cause != null) {
				synchronized (owner.lock) {
					// Report the error to the handler
					if (state == 2) owner.onError(cause);
				}
			}
			synchronized (owner.lock) {
				if (state == 2) {
					try {
						// (report error if in reading state)
						if (owner.state == 2 && !owner.owner.isAborted()) {
							// cause is null when the stream simply ended.
							owner.owner.setError((Exception) cause);
						}
						// Disconnect the socket channel
						owner.changeState(false, false);
					}
					catch (CryptoException e) { }
				}
			}
		}
	}

	/**
	 * Stops this reader for good.
	 */
	final void terminate() { state = 5; }

	/*
	 * Opens this reader's socket.
	 */
	private void openSession() {
		synchronized (owner.lock) {
			long start = System.currentTimeMillis();
			// Wait until we receive a state change
			while (true) {
				long timeout = owner.owner.timeoutMillis + start - System.currentTimeMillis();
				if (state == 1) {
					state = 2;
					lastByte = -1;
					owner.pendingBytes = owner.getPendingBytes();
					has_data = false;
					// At least 65537 bytes; the extra byte is the spare slot readInput keeps free.
					buffer = new byte[Math.max(owner.maxPacketSize, 65536) + 1];
					pending = false;
					active = true;
					idx_last =
					idx_end =
					idx_sta = 0;
					return;
				}
				if (timeout <= 0) break;
				state = 4;
				try { owner.lock.wait(timeout); } catch (InterruptedException e) { }
			}
			// Timing out before open() ends the run loop.
			state = 5;
		}
	}

	/**
	 * Stops reading from the current socket.
	 */
	final void shutdown() {
		if (state != 5) {
			state = 4;
			owner.lock.notifyAll();
		}
	}

	/**
	 * Stops delivering the current data.
	 */
	final boolean cancelRead() {
		// Always returns false. processInput resumes from idx_sta on its next pass.
		active = false;
		return false;
	}

	/**
	 * Sets this reader's state for being paused from reading data.
	 */
	final void setPaused(boolean value) {
		synchronized (owner.lock) {
			paused = value;
			// Wait until the current read pass has finished
			if (dataFlushed) {
				for (this.ready = false; !ready; ) {
					this.owner.owner.sleepRemaining();
				}
			}
		}
	}

	/**
	 * Override; main thread loop.
	 */
	@Override
	public final void run() {
		this.setName(owner.owner.getClass() + " reader");
		// Loop until we're done
		while (state != 5) {
			// Each cycle connects, reads until the session ends, then waits for the next open().
			connect();
			processInput();
			openSession();
		}
	}
}
