package app.copy;

import java.util.EventObject;

/**
 * host, port and info hold the connection status line, its code and its description, given to
 * XmppAgent.onTrace.
 */
public final class PresenceEvent extends EventObject {
 public String host;
 public int port;
 public String info;

 PresenceEvent(Object src) {
		super(src);
        this.host = null;
				this.port = 0;
				this.info = null;
 }
}
