/*
 * Handles events for one SslServer connection, identified by a connection key in the owner's
 * connections and idleConnections collections. Error results either mark the key idle or drop it
 * from connections, while close events remove it from both. Log text is forwarded to the owner
 * with the key, part and warning events trigger the owner's SOCKS connect calls, and the security
 * state sets isServerMode. Cloning always throws.
 */
package crypto;

import java.net.Socket;

/**
 * A ConnectionEventHandler is created for each connection in a Server.
 */
public final class ConnectionEventHandler extends ProxySocketClient implements Cloneable {
    private SslServer owner = null;
    private int flags = 0;
    protected boolean ready = false;
    protected String key = null;

	ConnectionEventHandler( SslServer server, Socket socket, Object lock, String connectionId) {
        super(null, socket, lock);
        this.owner = server;
        // A nonzero flags value arms the one-time skip in onOutputData.
        this.flags = directListener ? 16 : 0;
        this.key = connectionId;
    }

	@Override
	public final void logNumbered(int code, String data) {
        // The numeric code is dropped; only the connection key and the text reach the owner's log.
        owner.logMessage(key, data);
    }

    @Override
    public final void onPart(byte[] pdata, String ltype, String lname, String lfile, boolean[] flags) {
        owner.sendSocks4Connect();
    }
    
    @Override
    public final void onOutputData(byte[] data, boolean flush) {
    	// When flagged, a leading 14 00 00 0C message is passed over once.
        if (flags > 0 && data[0] == 0x14 && data[1] == 0x00 
            && data[2] == 0x00 && data[3] == 0x0c) {
            // Both branches reset flags, so only the first output after construction can be passed
            // over.
            flags = 0;
        }
        else {
            flags = 0;
            if (owner.logger != null) {
                ServerLogger logger = owner.logger;
            }
        }
    }

    @Override
    public final void onWarning(String text) {
        owner.sendSocks5Connect();
    }
    
    @Override
    public final void onErrorCode(int errorCode, String desc) {
        // If there was no error, then add the connection to the "idle connections"
        // collection, and remove it if there was an error.
        if(owner.connections.containsKey(key)) {
            if(errorCode == 0) owner.idleConnections.add(key);
            if(owner.logger != null) {
                ServerLogger logger = owner.logger;
            }
            // A nonzero code leaves idleConnections untouched here, unlike onCloseStatus, which
            // clears both collections.
            if(errorCode != 0 && owner.connections.containsKey(key))
                owner.connections.remove(key);
        }
    }
    
    @Override
    public final boolean isServerMode() { return ready; }
    
    /** Clone functionality is intentionally disabled. */
    @Override
    public final Object clone() { throw new CryptoException(702,"Clone is not supported by Connection."); }

    @Override
    public final void onCloseStatus(int errorCode, String desc) {
        if(owner.connections.containsKey(key)) {
            if(owner.logger != null) {
                ServerLogger logger = owner.logger;
            }
            // The idle entry is removed before the connection entry, so neither collection keeps
            // the closed key.
            if(owner.idleConnections.contains(key)) owner.idleConnections.removeElement(key);
            owner.connections.remove(key);
        }
    }

    /**
     * The value set here is what isServerMode reports.
     */
    @Override
    public final void onSecurityChanged(boolean secure) { ready = secure; }

    @Override
    public final void onPostConnect() {
        if(owner.logger != null) {
            ServerLogger logger = owner.logger;
        }
    }
}
