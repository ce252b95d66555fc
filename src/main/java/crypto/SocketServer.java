/*
 * Base for servers that accept TCP connections on a ServerSocket. setListening(true) creates and
 * configures the socket and binds it, stepping through a configured port range when a bind fails.
 * It then starts a ListenerThread running listenLoop and waits until that loop reports listening.
 * listenLoop hands each accepted connection to the subclass through acceptSocket when
 * getAuthScheme allows and closes rejected ones. Shared fields are guarded by the inherited lock;
 * closeSocketServer clears listening, closes the socket and waits for the thread to clear itself,
 * and local host and port cannot change while listening.
 */
package crypto;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * An internal class used for building server types.
 */
abstract class SocketServer extends ProxySocketClient {
    
    /**
     * Set by setListening and cleared by listenLoop on exit; setListening and closeSocketServer
     * poll it to learn when the loop has started or stopped.
     */
    public Thread listenerThread;
    /**
     * Its inverse sets SO_REUSEADDR; it is read and written through the "BindExclusively" config
     * key.
     */
    protected boolean bindExclusively;
    /**
     * Passed to bind only when positive; zero or less uses the plain bind.
     */
    protected int backlog;
    protected boolean listening;
    protected boolean useDefaultAddress;
    protected boolean bindToAnyAddress;
    private ServerSocket serverSocket;
    /**
     * bindRange is a comma-separated list of ports and port ranges; boundPort holds the port last
     * bound or picked from it, and -1 makes setListening start at the first entry.
     */
    private String bindRange;
    private int boundPort;

    /**
     * Returns the next port after {@code requestedPort} allowed by the
     * comma-separated list of ports and port ranges, or -1 if there is none.
     */
    private static int findFreePort(String range, int requestedPort) {
        String[] parts = Base64Codec.splitWithTrim(range, ",", true);
        // Trace for "8000-8002, 9000": request 8000 gives 8001, request 8002 gives 9000, request
        // 9000 gives -1, and request -1 gives 8000.
        for (int i = 0; i < parts.length; i++) {
            // Empty entries, such as those between doubled commas, are skipped.
            if (parts[i].length() == 0) {
                continue;
            }
            String[] bounds = Base64Codec.splitWithTrim(parts[i], "-", true);
            try {
                if (bounds.length > 0) {
                    int startPort = Integer.parseInt(bounds[0]);
                    // The first entry whose start exceeds the request is returned at once, before
                    // later entries are looked at.
                    if (startPort > requestedPort) {
                        return startPort;
                    }
                }
                if (bounds.length > 1) {
                    int endPort = Integer.parseInt(bounds[1]);
                    if (requestedPort < endPort) {
                        return requestedPort + 1;
                    }
                }
            } catch (Exception ex) {
                // entries that are not numeric are skipped
            }
        }
        return -1;
    }

    private void closeSocketServer() {
        synchronized (lock) {
            // Closing the socket ends a blocked accept in listenLoop, which then exits because
            // listening is already false; the method returns only after listenLoop has set
            // listenerThread to null.
            if (listening || (listenerThread != null)) {
                listening = false;
                if (serverSocket != null) {
                    try {
                        serverSocket.close();
                    } catch (IOException ignore) {
                    }
                }
                lock.notifyAll();
                while (listenerThread != null) {
                    sleepRemaining();
                }
            }
        }
    }

    @Override
    protected String applyConfig(ConfigProperty property) {
        String result;
        if (property.matchesKey("BindExclusively")) {
            // Without a value the key reports the current setting as text; with a value it stores
            // it and returns ""; every other key goes to the superclass.
            if (property.valueless) {
                result = "" + bindExclusively;
            }
            else {
                bindExclusively = property.getBoolean();
                result = "";
            }
        }
        else {
            result = super.applyConfig(property);
        }
        return result;
    }

    @Override
    public final void setLocalHost(String host) {
        synchronized (lock) {
            // Host and port are fixed while a socket is bound, so changing them requires stopping
            // the listener first.
            if (listening) {
                throw new CryptoException(107, "Cannot change LocalHost when Listening is true.");
            }
            localHost = host;
            transport.setLocalHost(Base64Codec.nullToEmpty(host));
        }
    }

    protected abstract boolean acceptSocket(Socket sock);

    @Override
    public final void setLocalPort(int lport) {
        synchronized (lock) {
            if (listening) {
                throw new CryptoException(106, "Cannot change LocalPort when Listening is true.");
            }
            super.setLocalPort(lport);
        }
    }

    @Override
    public final String getLocalHost() {
        String result;
        synchronized (lock) {
            // While listening this reports the address actually bound; otherwise the configured
            // host, then the local host name when useDefaultAddress is set, else "".
            if (listening) {
                result = (serverSocket == null) ? "" : serverSocket.getInetAddress().getHostAddress();
            }
            else if ((localHost != null) && (localHost.length() > 0)) {
                result = localHost;
            }
            else if (useDefaultAddress) {
                result = NetUtils.getLocalHostName();
            }
            else {
                result = "";
            }
        }
        return result;
    }

    public void setListening(boolean value) {
        if (value) {
            // Activating while already listening closes the current socket first, so the call
            // rebinds with the current settings.
            if (listening) {
                closeSocketServer();
            }
            updateFirewallType();
            if (directListener && (requestedMode == 1) && (getClientCertificate() == null)) {
                throw new CryptoException(282, "A valid certificate is required before the server can be activated.");
            }
            
            String host = getLocalHost();
            int port = getLocalPort();
            InetSocketAddress endpoint;
            String errorText;
            Exception socketError = null;
            try {
                // The socket is created unbound so the reuse option can be set before bind, where
                // it takes effect.
                serverSocket = new ServerSocket();
            } catch (Exception ex4) {
                socketError = ex4;
                serverSocket = null;
            }
            try {
                // A second attempt is made only when the first failed, no host is set and
                // bindToAnyAddress is true.
                if ((serverSocket == null) && ((host == null) || (host.length() == 0)) && bindToAnyAddress) {
                    serverSocket = new ServerSocket();
                }
            } catch (Exception ex7) {
                socketError = ex7;
                serverSocket = null;
            }
            
            if (serverSocket == null) {
                errorText = "Could not create server socket";
                errorText = (socketError != null) ? (errorText + ": " + CryptoException.messageOf(socketError)) : (errorText + ".");
                throw new CryptoException(0, errorText);
            }

            try {
                serverSocket.setReuseAddress(!bindExclusively);
                // A timeout of 0 makes accept wait indefinitely.
                serverSocket.setSoTimeout(0);
            } catch (Exception ex9) {
                serverSocket = null;
                throw new CryptoException(0, "Could not configure server socket: " + CryptoException.messageOf(ex9));
            }
            
            // With a range configured the port comes from it, and the configured local port is
            // ignored; once a port has been bound, later activations reuse it.
            if ((bindRange != null) && (bindRange.length() > 0)) {
                if (boundPort == -1) {
                    boundPort = findFreePort(bindRange, boundPort);
                }
                port = boundPort;
            }
            
            while (true) {
                try {
                    // An empty host binds the wildcard address.
                    endpoint = ((host == null) || (host.length() == 0)) ? new InetSocketAddress(port) : new InetSocketAddress(host, port);
                    if (backlog > 0) {
                        serverSocket.bind(endpoint, backlog);
                    }
                    else {
                        serverSocket.bind(endpoint);
                    }
                    boundPort = port;
                    break;
                } catch (Exception ex10) {
                    int errorCode = CryptoException.codeOf(ex10);
                    String errorMessage = "Could not bind server socket: " + CryptoException.messageOf(ex10);
                    // With range "8000-8001", a failed bind on 8000 is logged and 8001 is tried;
                    // if that fails too, findFreePort returns -1 and the last bind error is
                    // thrown.
                    if ((bindRange != null) && (bindRange.length() != 0)) {
                        boundPort = findFreePort(bindRange, boundPort);
                        if (boundPort == -1) {
                            serverSocket = null;
                            throw new CryptoException(errorCode, errorMessage);
                        }
                        port = boundPort;
                        logNumbered(errorCode, errorMessage);
                        continue;
                    }
                    serverSocket = null;
                    throw new CryptoException(errorCode, errorMessage);
                }
            }
            
            try {
                listenerThread = new ListenerThread(this);
                listenerThread.start();
                // Waits until listenLoop sets listening, or until the thread exits and clears
                // listenerThread.
                while (!listening && (listenerThread != null)) {
                    sleepRemaining();
                }
                return;
            } catch (CryptoException ex12) {
                closeSocketServer();
                throw ex12;
            }
        }
        // Deactivating does nothing unless a listener is running.
        if (listening) {
            closeSocketServer();
        }
    }

    @Override
    public final int getLocalPort() {
        int result;
        synchronized (lock) {
            if (listening) {
                // While listening this is the bound port, so a request for port 0 reports the port
                // the system assigned.
                result = (serverSocket == null) ? 0 : serverSocket.getLocalPort();
            }
            else {
                result = super.getLocalPort();
            }
        }
        return result;
    }

    protected abstract boolean getAuthScheme();

    protected final void listenLoop() {
        synchronized (lock) {
            // A close requested before this thread ran leaves listening false.
            if ((serverSocket != null) && !serverSocket.isClosed()) {
                listening = true;
            }
        }
        // listening is re-read under the lock on every pass, so a close stops the loop before the
        // next accept.
        while (listening) {
            Socket conn;
            synchronized (lock) {
                if (!listening) {
                    break;
                }
            }

            try {
                // When closeSocketServer closes the socket, this accept throws an IOException that
                // is caught silently and the loop then ends.
                conn = serverSocket.accept();
                synchronized (lock) {
                    // A false result means no slot is free, so the connection is logged and closed
                    // without reaching the subclass.
                    if (getAuthScheme()) {
                        boolean handled = true;
                        try {
                            // acceptSocket returns false when it does not take the connection,
                            // which is then closed here; when it throws, the connection is closed,
                            // the error logged and recorded, and handled is set so it is not
                            // closed twice.
                            handled = acceptSocket(conn);
                        } catch (Exception ex4) {
                            try {
                                conn.close();
                            } catch (Exception ignore2) {
                            }
                            logNumbered(0, "Listening error: " + CryptoException.messageOf(ex4));
                            setError(ex4);
                            handled = true;
                        }
                        if (!handled) {
                            try {
                                conn.close();
                            } catch (Exception ignore3) {
                            }
                        }
                    }
                    else {
                        logNumbered(0, "Out of connection slots.");
                        try {
                            conn.close();
                        } catch (Exception ignore2) {
                        }
                    }
                }
            } catch (IOException ignore) {
            } catch (Exception ex) {
                logNumbered(0, CryptoException.messageOf(ex));
            }
        }
        // Clearing the socket and notifying waiters under the lock, then clearing listenerThread,
        // is what releases the waits in closeSocketServer and setListening.
        synchronized (lock) {
            serverSocket = null;
            lock.notifyAll();
        }
        listenerThread = null;
    }
    
    protected SocketServer() {
        super(null, null, null);
    }
}
