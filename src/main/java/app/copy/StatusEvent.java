/*
 * Filled by XmppAgent.onCheck; the listener's final online value is written back into the client's
 * array.
 */
package app.copy;

import java.util.EventObject;

public final class StatusEvent extends EventObject {
public String from;
public String to;
public boolean online;

StatusEvent(Object src) {
		super(src);
        this.from = null;
				this.to = null;
				this.online = false;
	}
	}
