package app.copy;

import java.util.EventObject;

/**
 * handled is copied back to the caller's array after the listener runs. timestamp and length come
 * from XmppAgent.onDataBlock's long and int arguments.
 */
public final class ReceiveEvent extends EventObject {
public int code;
public String to;
public String from;
public long timestamp;
public int length;
public byte[] payload;
public boolean handled;

ReceiveEvent(Object src) {
		super(src);
        this.code = 0;
				this.to = null;
				this.from = null;
				this.timestamp = 0;
				this.length = 0;
				this.payload = null;
				this.handled = false;
}
}
