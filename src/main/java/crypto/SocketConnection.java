package crypto;

import java.io.IOException;
import java.net.Socket;
import java.net.SocketException;

/**
 * Configuration and state of a socket connection, with a reader and a writer thread.
 */
class SocketConnection extends ConfigurableBase {

	/** Connection State */
	int state = 0;
    /** Send phase */
    int phase = 0;
    /** 0 when waiting for state changes, 1 otherwise */
    int closeMode = 0;
    /** Native socket object */
    Socket socket = null;
    /** Reads incoming data */
    private SocketReader reader = null;
    /** Writes outgoing data */
    SocketWriter writer = null;
    /** Remote host of the network connection, in String form */
    String remoteHost = "";
    /** Remote port of the network connection */
    int remotePort = 0;
    /** Local host of the network connection */
    String localHost = "";
    /** Local port of the network connection */
    int localPort = 0;
    /** The socket receive buffer size */
    int receiveBufferSize = 65536;
    /** Send buffer size of the network connection */
    int sendBufferSize = 65536;
    boolean blocking = false;
    byte[] payload = EMPTY_BYTES;
    /** Maximum Packet Size. */
    int maxPacketSize = 2048;
    /** Number of pending bytes, at most maxPacketSize */
    int pendingBytes = 0;
    boolean readAhead = true;
    /** Whether to linger on close */
    boolean soLinger = true;
    /** Linger time used when closing */
    int lingerTime = 0;
    /** Whether to disable Nagle algorithm for socket */
    boolean tcpNoDelay = false;
    /** Whether to enable TCP keepalive */
    boolean keepAlive = false;
    int trafficClass = 0;
    int timeout = 0;
    /** Set when a send was refused because another one was in progress */
    private boolean blockedFlag = false;
    /** Bytes queued by the last completed send loop */
    private int resumeOffset = 0;
    int sendMode = 1;
    /** Parent socket client */
    ProxySocketClient owner = null;

    long deadline = 0;
    long sequence = 0;
    long sentBytes = 0;
    long recvBytes = 0;
    boolean closing = false;
    /** Whether a stopped writer leaves the socket open */
    boolean keepSocket = false;

    /**
     * Create a new Socket connection
     * @param localOwner Owning connection to this connection
     * @param localSocket Source of originating connection
     * @param localLock System lock on which to write and read
     */
    SocketConnection(ProxySocketClient localOwner, Socket localSocket, Object localLock) {
        super(localLock);
        this.owner = localOwner;
        this.socket = localSocket;
    }

    /** Handles a failed connection attempt. */
    void connectFailed(CryptoException error) {
        // Callers must hold lock, since notifyAll throws IllegalMonitorStateException otherwise.
        // With closeMode 0 a caller is blocked in changeState, so the error is reported and
        // waiters woken; otherwise it goes to onFailure.
        state = 0;
        if (closeMode == 0) {
            owner.setError(error);
            lock.notifyAll();
        }
        else onFailure(error);
    }

    /** Starts the writer thread for the given socket, replacing a dead one. */
    void startWriter(Socket socket) {
        this.socket = socket;
        // A writer whose thread has stopped is terminated and replaced; a live one is reused and
        // pointed at the new socket.
        if (writer != null && !writer.isWaiting()) {
            writer.terminate();
            writer = null;
        }
        if (writer == null) {
            writer = new SocketWriter(this);
            writer.start();
        }
        writer.open(socket);
    }

    /** Handles the end of the connection. */
    void connectionClosed(CryptoException error) {
        // A send waiting in phase 2 moves to 3, so sendLoop's next write fails with 1117 instead
        // of waiting.
        if (phase == 2) phase = 3;
        if (closeMode == 0) owner.setError(error);
        // Captured before state is cleared; state 3 comes from disconnect, and only that case
        // calls onError2.
        boolean wasClosing = state == 3;
        state = 0;
        if (wasClosing) onError2(closeMode == 0 ? owner.error : error);
        lock.notifyAll();
    }

    /** Terminates the connection, used by the socket background Thread */
    final void disconnect() {
        // State 3 is set before the reader and writer close, so connectionClosed sees a requested
        // disconnect.
        state = 3;
        synchronized (lock) {
            if (reader != null) reader.shutdown();
            if (writer != null) writer.close();
        }
        socket = null;
    }

    /** Finish up phase transition */
    final void endTransition() {
        // A send waiting in phase 2 is resumed; otherwise the transition counts as a close.
        // Callers must hold lock.
        if (phase == 2) phase = 3;
        else onClose();
        lock.notifyAll();
    }

    /** Handles an established connection. */
    void connectionEstablished() {
        // State 2 is set before waiters wake and before endTransition, so a resumed send finds the
        // connection up.
        state = 2;
        lock.notifyAll();
        owner.resetTimeout();
        // A null error reports success.
        onFailure(null);
        endTransition();
    }

    /**
     * Always clears deadline and returns 0.
     */
    long resetDeadline() {
        deadline = 0L;
        return 0L;
    }

    /**
     * Get the current number of pending bytes on this connection.
     * @return Value of the read operation
     */
    final int getPendingBytes() { return this.pendingBytes; }

    /**
     * Set the current number of pending bytes outstanding on this connection
     * @param value New value for pending bytes
     */
    final void setPendingBytes(int value) {
        synchronized (lock) {
            // Clamped to maxPacketSize, e.g. 5000 with the default 2048 stores 2048. Values below
            // zero are not checked.
            this.pendingBytes = value > maxPacketSize ? maxPacketSize : value;
            if (state == 2) {
                reader.cancelRead();
                lock.notifyAll();
            }
        }
    }

    @Override
    public final void logNumbered(int code, String message) { }

    public void onData(int length, byte[] data) { }

    final void setLocalHost(String local) {
        synchronized (lock) {
            if (state != 0 && state != 3)
                throw new CryptoException(107, "Cannot change the LocalHost at this time. A connection is in progress."); 
            // Null is stored as an empty string.
            localHost = local != null ? local : "";
        }
    }

    /**
     * Associate the currently oustanding socket connection with this connection.
     * @param cand New socket capability. 
     */
    public final void setSocket(Socket cand) {
        synchronized (lock) {
            socket = cand;
            if (reader != null) reader.attach();
            if (writer != null) writer.attach();
            // A null or already closed socket triggers disconnect, which sets state 3 and clears
            // socket.
            if (socket == null || socket.isClosed()) disconnect();
        }
    }

    /**
     * Apply the socket options, or reset them to defaults.
     * @param forReuse True if the options should be reset to defaults.
     */
    final void applySocketOptions(Socket source, boolean forReuse) {
        // Reuse restores fixed defaults: 65535-byte buffers, no linger, Nagle on, no keepalive, no
        // read timeout.
        if (forReuse) {
            try { SessionBase2.simulator.setSendBufferSize(source, 65535); } catch (SocketException se) { }
            try { SessionBase2.simulator.setReceiveBufferSize(source, 65535); } catch (SocketException se) { }
            try { source.setSoLinger(false, 0); } catch (SocketException se) { }
            try { source.setTcpNoDelay(false); } catch (SocketException se) { }
            try { source.setKeepAlive(false); } catch (SocketException se) { }
            try { source.setSoTimeout(0); } catch (SocketException se) { }
        }
        else {
            try { SessionBase2.simulator.setSendBufferSize(source, this.sendBufferSize); } catch (SocketException se) { }
            try { SessionBase2.simulator.setReceiveBufferSize(source, this.receiveBufferSize); } catch (SocketException se) { }
            // soLinger true with lingerTime 0 turns lingering off. soLinger false sets linger on
            // with 0 seconds, so close resets the connection.
            if (this.soLinger) {
                if (this.lingerTime == 0) try { source.setSoLinger(false, 0); } catch (SocketException se) { }
                else try { source.setSoLinger(true, this.lingerTime); } catch (SocketException se) { }
            }
            else try { source.setSoLinger(true, 0); } catch (SocketException se) { }
            // Only true is applied; false leaves the socket's current setting.
            if (this.tcpNoDelay) try { source.setTcpNoDelay(this.tcpNoDelay); } catch (SocketException se) { }
            if (this.keepAlive) try { source.setKeepAlive(true); } catch (SocketException se) { }
            // Blocked reads give up after 100 ms with SocketTimeoutException.
            try { source.setSoTimeout(100); } catch (SocketException se) { }
        }
    }

    /**
     * Open or close the connection.
     * @param open True if the connection is to be opened
     * @param wait Whether to wait for the state change
     */
    final void changeState(boolean open, boolean wait) {
        // A send in phase 2 or 3 is asked to stop with phase 4. With wait, this blocks until
        // sendLoop's finally resets phase; callers must hold lock.
        if (this.phase == 3 || this.phase == 2) {
            this.phase = 4;
            while (this.phase == 4 && wait) {
                try { lock.wait(); }
                catch (InterruptedException ie) { }
            }
        }
        // closeMode 0 makes this call block below and sends errors to the owner; 1 returns at
        // once.
        this.closeMode = wait ? 0 : 1;
        int originalState = this.state;
        if (open) {
            this.state = 1;
            this.phase = 0;
            // Start up the socket reader thread.
            if (this.reader != null && !this.reader.isConnectable()) {
                this.reader.terminate();
                this.reader = null;
            }
            if (this.reader == null) {
                this.reader = new SocketReader(this);
                this.reader.start();
            }
            // A writer from an earlier connection is reset and closed; startWriter replaces it
            // once its thread has stopped.
            if (this.writer != null) {
            	this.writer.deactivate();
            	this.writer.close();
            }
            this.reader.open(this.socket);
        }
        else if (this.state == 0) {
            return;
        }
        else this.disconnect();
        if (this.closeMode == 0) {
            // Loops while state still equals its value from before this call. A CryptoException
            // from doEvents disconnects before it propagates.
            while (originalState == this.state) {
                try { owner.sleepRemaining(); }
                catch (CryptoException ex) {
                    this.disconnect();
                    throw ex;
                }
            }
        }
    }

    final void send(final byte[] data) {
        if (null != data) sendBytes(data, data.length);
    }
    
    /**
     * Send a bloc of data, possibly waiting for it to complete.
     * @param data The raw, unsanitized data, without padding
     * @param length The length of the data.
     */
    final void sendBytes(final byte[] data, int length) {
        synchronized (lock) {
            // While a send is running or being stopped, a new send is refused with 135.
            // blockedFlag stops the running sendLoop from storing resumeOffset.
            if (phase==3 || phase == 2 || phase == 4) {
                // Set blocked, flag an error for the exception
                this.blockedFlag = true;
                throw new CryptoException(135, "Operation would block.");
            }
            if (null != data) {

                // Transfer mode 0 writes once with no retry; phase ends at 1 even when the write
                // throws.
                if (owner.transferMode == 0) {
                    try {
                        writeChunk(data, 0, length, 1);
                    }
                    finally { phase = 1; }
                }
                else
                    sendLoop(data, 0, length, 1);
            }
        }
    }

    /** 
     * SendLoop loops until the data has been sent over the socket,
     * or third parties force a termination.
     * @param data Raw buffer to send
     * @param offset Offset into the raw buffer
     * @param length Length of the raw buffer
     * @param sendMode 1 reports nothing, 2 reports a copy of the sent data.
     */
    final void sendLoop(final byte[] data, int offset, int length, int sendMode) {
        int queued = 0;
        this.resumeOffset = 0;
        this.blockedFlag = false;
        phase = 3;
        try {
            while (true) {
                try {
                    if (phase == 3) {
                        this.writeChunk(data, offset, length, sendMode);
                        queued += writer.chunk;
                        break;
                    }
                    // Phase 4 comes from changeState and abandons the remaining data.
                    if (phase == 4) break;
                }
                catch (CryptoException ex) {
                    // Only 135 is retried; other errors propagate, and finally resets phase to 0.
                    if (ex.getErrorCode() != 135) throw ex;
                    // Part of the data went out; wait until the rest can be written.
                    final int chunk = writer.chunk;
                    // E.g. length 1000 with chunk 400 resumes at offset + 400 with 600 left.
                    offset += chunk;
                    length -= chunk;
                    queued += chunk;
                    phase = 2;
                }
                // Callbacks run here can move phase 2 to 3 to resume, or to 4 to stop.
                owner.sleepRemaining();
            }
        }
        finally {
            this.phase = 0;
            if(blockedFlag == false) {
                // resumeOffset is stored only if no send was refused while this loop ran.
                this.resumeOffset = queued;
            }
        }
    }

    /** Writes data through the writer thread and reports what was sent. */
    private void writeChunk(final byte[] data, int offset, int length, int sendMode) {
        // Sending requires state 2, the connected state.
        if (state != 2)
            throw new CryptoException(1117, "Action impossible while not connected.");
        owner.recordData(0, data, offset, length);
        try {
            writer.write(data, offset, length);
        }
        finally {
            // Runs even when write throws, so a partial send is still reported; writer.chunk is
            // taken as the count sent.
            int sent = writer.chunk;
            owner.resetTimeout();
            if (sendMode != 1) {
                byte[] sentData = EMPTY_BYTES;
                // Mode 2 passes a copy of the sent bytes; any other mode but 1 passes only the
                // count with an empty array.
                if (sendMode == 2) {
                    sentData = new byte[sent];
                    System.arraycopy(data, offset, sentData, 0, sent);
                }
                onData(sent, sentData);
            }
            lock.notifyAll();
        }
    }

    public void onReceive(final byte[] data, boolean queued) {
        
    }
    
    /**
     * @return Maximum outgoing packet size
     */
	final int getMaxPacketSize() {
		return maxPacketSize;
	}

    public void onFailure(CryptoException ce) { }

    final void setRemoteHost(String remote) {
        synchronized (lock) {
            if (state != 0 && state != 3)
                throw new CryptoException(101, "Cannot change the RemoteHost at this time. A connection is in progress."); 
            this.remoteHost = remote != null ? remote : "";
        }
    }

    final void setPayload(byte[] data) {
        synchronized (lock) {
            this.payload = Base64Codec.copyOrEmpty(data);
            // While connected, a new payload wakes the reader.
            if (state == 2) {
                reader.cancelRead();
                lock.notifyAll();
            }
        }
    }

    final String getLocalHost() {
        synchronized (lock) {
            // While connected the live socket's address is returned; otherwise the configured
            // value.
            return state == 2 ? socket.getLocalAddress().getHostAddress() : localHost;
        }
    }

    final void setMaxPacketSize(int value) {
        synchronized (lock) {
            // Zero and negative values are ignored.
            if (value > 0) {
                maxPacketSize = value;
                if (state == 2) lock.notifyAll();
            }
        }
    }

    public void onError2(CryptoException ge) { }

    final void setReaderPaused(boolean paused) {
        reader.setPaused(paused);
    }

    final int getLocalPort() {
        synchronized (lock) {
            return state == 2 ? socket.getLocalPort() : localPort;
        }
    }

    final void setLingerTime(int value) {
        this.lingerTime = value;
        // Reapplies linger so a connected socket picks up the new time at once.
        setSoLinger(this.soLinger);
    }

    final void setReadAhead(boolean value) {
        synchronized (lock) {
            readAhead = value;
            if (state == 2 && value)
                lock.notifyAll();
        }
    }

    public void onClose() { }

    final void setTrafficClass(int value) {
        synchronized (lock) {
            this.trafficClass = value;
        }
    }

    final void setBlocking(boolean value) {
        synchronized (lock) {
            this.blocking = value;
        }
    }

    final void setTimeout(int value) {
        synchronized (lock) {
            this.timeout = value;
        }
    }

    final void setSoLinger(boolean value) {
        synchronized (lock) {
            this.soLinger = value;
            if (state == 2) try {
                if (value) {
                    if (this.lingerTime == 0)
                        socket.setSoLinger(false, 0);
                    else socket.setSoLinger(true, this.lingerTime);
                }
                else socket.setSoLinger(true, 0);
            }
            catch (IOException ioe) { throw new CryptoException(700, "System error: "+ioe.getMessage()); }
        }
    }

    final void setReceiveBufferSize(int value) {
        synchronized (lock) {
            this.receiveBufferSize = value;
            if (state == 2) {
                try { SessionBase2.simulator.setReceiveBufferSize(socket, value); }
                catch (SocketException se) { throw new CryptoException(se); }
            }
        }
    }

    final void setTcpNoDelay(boolean value) {
        synchronized (lock) {
            this.tcpNoDelay = value;
            // The value is stored before the connected check, so applySocketOptions uses it on the
            // next connection.
            if (this.state == 2)
                throw new CryptoException(212, "Cannot change TcpNoDelay when connected.");
        }
    }

    final void setSendBufferSize(int value) {
        synchronized (lock) {
            this.sendBufferSize = value;
            if (this.state == 2) {
                try {
                    SessionBase2.simulator.setSendBufferSize(socket, value);
                    // The writer is told after the socket option has been set.
                    writer.requestResize();
                }
                catch (SocketException se) { throw new CryptoException(se); }
            }
        }
    }

    final void setKeepAlive(boolean value) {
        synchronized (lock) {
            this.keepAlive = value;
            if (this.state == 2) {
                try { socket.setKeepAlive(this.keepAlive);  }
                catch (SocketException se) { throw new CryptoException(se); }
            }
        }
    }

    final void setLocalPort(int value) {
        synchronized (lock) {
            if (state != 0 && state != 3)
                throw new CryptoException(106, "Cannot change the LocalPort at this time. A connection is in progress."); 
            this.localPort = value;
        }
    }

    final void setRemotePort(int value) {
        synchronized (lock) {
            if (this.state != 0 && this.state != 3)
                throw new CryptoException(100, "Cannot change the RemotePort at this time. A connection is in progress."); 
            this.remotePort = value;
        }
    }
}
