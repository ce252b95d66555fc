/*
 * Accepts incoming sockets and, up to maxConnections, wraps each in a ConnectionEventHandler that
 * copies the server's socket, firewall and SSL settings. Each handler is stored in connections
 * under a string ID and run on its own ConnectionThread. applyConfig reads or writes named
 * settings, and onStateChanged stops listening and then disconnects every connection. The
 * inherited lock guards maxConnections and lookups in connections.
 */
package crypto;

import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;

public final class SslServer extends SocketServer
{
  private byte[] clientAuthData;
  private boolean needClientAuth;
  private int readTimeout;
  private int maxLineLength2;
  protected int maxConnections;
  protected boolean active;
  protected ServerObserver observer;
  /**
   * Maps the string socket ID, built from the socket's hash code, to its handler.
   */
  public Hashtable connections;
  /**
   * onStateChanged waits until this list is as large as connections before disconnecting.
   */
  public Vector idleConnections;
  ServerLogger logger;
  /**
   * Set while a shutdown is in progress, so a concurrent onStateChanged call skips starting a
   * second one.
   */
  private boolean shuttingDown;

  protected static void disconnect(Object connection)
  {
    ConnectionEventHandler conn = (ConnectionEventHandler)connection;

    // Holds the handler's own lock so the connect or disconnect step does not overlap other work
    // on that connection.
    synchronized (conn.getLock()) {
      conn.connectOrDisconnect(true, false);
    }
  }

  private ProxySocketClient getConnection(Object connectionID)
  {
    Object connection;
    synchronized (this.lock) {
      connection = this.connections.get(connectionID);
    }

    if (connection == null) {
      // An unknown or already removed ID fails with code 126.
      throw new CryptoException(126, "Invalid connectionID.");
    }

    return (ProxySocketClient)connection;
  }

  /**
   * Reads maxConnections under the lock, so it sees the value applyConfig writes under the same
   * lock.
   */
  private int completeConnection()
  {
    synchronized (this.lock) {
      int n = this.maxConnections;

      return n;
    }
  }

  @Override
  protected final String applyConfig(ConfigProperty configProp)
  {
    // Each key returns its current value as text when the property is valueless; otherwise it
    // applies the new value and returns an empty string.
    if (!configProp.matchesKey("MaxConnections")) {
      // Both names share maxLineLength2, which acceptSocket copies into every new connection.
      if ((configProp.matchesKey("MaxLineLength")) || (configProp.matchesKey("DefaultMaxLineLength"))) {
        if (configProp.valueless) {
          return "" + this.maxLineLength2;
        }

        this.maxLineLength2 = configProp.getInt();
      }
      else if (configProp.matchesKey("SSLProvider")) {
        if (configProp.valueless) {
          return "" + getSslProviderName();
        }

        setSslProvider(configProp.value);
      }
      else if (configProp.matchesKey("SSLCipherStrength")) {
        if (configProp.valueless) {
          return "" + getSslCipherStrength();
        }

        setCipherStrength(configProp.getInt());
      }
      else if (configProp.matchesKey("SSLEnabledProtocols")) {
        if (configProp.valueless) {
          return "" + getSslEnabledProtocols();
        }

        setSslEnabledProtocols(configProp.getInt());
      }
      else if (configProp.matchesKey("SSLEnabledCipherSuites")) {
        if (configProp.valueless) {
          return getSslCipherNames();
        }

        setEnabledCipherSuites(configProp.value);
      }
      else if (configProp.matchesKey("SSLSecurityFlags")) {
        if (configProp.valueless) {
          return "0";
        }

        configProp.getInt();
      }
      else if (configProp.matchesKey("SSLClientMode")) {
        if (configProp.valueless) {
          return "" + this.sslClientMode;
        }

        this.sslClientMode = configProp.getBoolean();
      }
      else if (configProp.matchesKey("KeepAlive")) {
        if (configProp.valueless) {
          return "" + isTcpKeepAlive();
        }

        setTcpKeepAlive(configProp.getBoolean());
      }
      else if (configProp.matchesKey("Linger")) {
        if (configProp.valueless) {
          return "" + isLinger();
        }

        setLinger(configProp.getBoolean());
      }
      else {
        // Keys not handled here go to the superclass.
        return super.applyConfig(configProp);
      }
    }
    else {
      if (configProp.valueless) {
        return "" + completeConnection();
      }

      int maxConn = configProp.getInt();
      synchronized (this.lock) {
        this.maxConnections = maxConn;
      }
    }

    return "";
  }

  @Override
  public final void logNumbered(int infoCode, String info) {
    // infoCode is ignored; messages are always passed on with the prefix "0".
    logMessage("0", info);
  }

  final void logMessage(String s1, String s2)
  {
    if (this.logger != null) {
      ServerLogger logger = this.logger;
      String text = s1 + ": " + s2;
    }
  }

  @Override
  public final void onStateChanged(boolean isListening)
  {
    // Runs the shutdown only when called with true while finished is false, and only for the first
    // caller, because shuttingDown is tested and set under the lock.
    if ((isListening) && (!this.finished)) {
      boolean dontShutDown;

      synchronized (this.lock) {
        dontShutDown = this.shuttingDown;

        if (!dontShutDown) {
          this.shuttingDown = true;

          try {
            // Stops accepting first, so no new connection joins while the existing ones are
            // closed; a CryptoException from this step is ignored.
            setListening(false);
          }
          catch (CryptoException ex) {
          }
        }
      }

      if (!dontShutDown) {
        try
        {
          while (this.idleConnections.size() < this.connections.size()) {
            sleepRemaining();
          }

          // Iterates a clone, since connections can shrink while this loop runs; containsKey skips
          // entries already gone.
          ValueSource keys = NetUtils.keyIterator((Hashtable)this.connections.clone());

          while (keys.isAvailable()) {
            Object key = keys.getValue();

            if (this.connections.containsKey(key)) {
              ProxySocketClient c = getConnection(key);
              c.connectOrDisconnect(false, false);
            }
          }

          // Blocks until every handler has left the table, then clears the idle list; finally
          // resets the flag even if a step throws.
          while (this.connections.size() > 0) {
            sleepRemaining();
          }

          this.idleConnections.clear();
        } finally {
          this.shuttingDown = false;
        }
      }
    }

    super.onStateChanged(isListening);
  }

  @Override
  protected final boolean acceptSocket(Socket socket)
  {
    // Admission is decided by the current count against maxConnections; the same boolean is
    // returned to the caller to say whether the socket was taken.
    boolean[] results = { this.connections.size() < this.maxConnections };
    NetUtils.getRemoteAddress(socket);
    NetUtils.getRemotePort(socket);

    if (this.logger != null) {
      ServerLogger logger = this.logger;
    }

    if (results[0]) {
      String socketID = socket.hashCode() + "";
      // The handler shares the server's lock, so table updates and the server's own locked
      // sections are serialized.
      ConnectionEventHandler c = new ConnectionEventHandler(this, socket, this.lock, socketID);
      // Forced to server side both before and after the settings are copied.
      c.sslClientMode = false;
      c.setTimeout(this.readTimeout);
      c.setSendPrefix(this.clientAuthData);
      c.setSingleLineMode(this.needClientAuth);
      c.setMaxLineLength(this.maxLineLength2);
      c.setLinger(isLinger());
      c.transport.setLingerTime(transport.lingerTime);
      c.setInBufferSize(getInBufferSize());
      c.setOutBufferSize(getOutBufferSize());
      c.setTcpKeepAlive(isTcpKeepAlive());
      c.setKeepAliveTime(getKeepAliveTime());
      c.setKeepAliveInterval(getKeepAliveInterval());
      c.setTimeout(getTimeout());
      c.setLocalHost(getLocalHost());
      c.firewallSettings.setHost(firewallSettings.getHost());
      c.firewallSettings.setPort(firewallSettings.getPort());
      c.directListener = this.directListener;
      c.closeStreamAfterTransfer = this.closeStreamAfterTransfer;
      c.setEnabledCipherSuites(getSslCipherNames());
      c.setSslCertificateStore(getSslProtocolName());
      c.setSslProvider(getSslProviderName());
      c.setCipherStrength(getSslCipherStrength());
      c.setEnabledCipherSuites(getSslCipherNames());
      c.setSslEnabledProtocols(getSslEnabledProtocols());
      c.trustedCertificate = this.trustedCertificate;
      c.setConnectionMode(this.requestedMode);
      c.setSslProvider(getSslProviderName());

      c.sslClientMode = false;
      c.setClientCertificate(getClientCertificate());

      // Passes the server's current active flag to the new connection.
      c.onSecurityChanged(this.active);

      c.acceptAnyServerCert = this.acceptAnyServerCert;
      c.useSslSessionCache = this.useSslSessionCache;

      // Registered before its thread starts, so the table already holds it when the thread runs.
      NetUtils.putEntry(this.connections, socketID, c);
      new ConnectionThread(this, c).start();
    }

    return results[0];
  }

  @Override
  public final void setListening(boolean listening) {
    // Turning listening on from off checks for an SSL provider first, except when requestedMode is
    // 3.
    if ((listening) && (!this.listening) && (this.requestedMode != 3)) {
      ensureSslProvider();
    }

    super.setListening(listening);
  }

  @Override
  public final boolean isServerMode()
  {
    return this.active;
  }

  @Override
  public final void onSecurityChanged(boolean handshakeSuccessful)
  {
    // Stored so that isServerMode reports it and acceptSocket passes it to each later connection.
    this.active = handshakeSuccessful;
  }

  @Override
  protected final boolean getAuthScheme()
  {
    // Uses the same capacity test as acceptSocket, without taking the lock.
    return this.connections.size() < this.maxConnections;
  }

  public final void sendSocks4Connect()
  {
    if (this.observer != null) {
      ServerObserver observer = this.observer;
    }
  }

  public final void sendSocks5Connect()
  {
    if (this.observer != null) {
      ServerObserver observer = this.observer;
    }
  }
}
