package app.copy;

import java.util.EventObject;

/**
 * host and port hold the destination and reason code given to firePresence.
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
