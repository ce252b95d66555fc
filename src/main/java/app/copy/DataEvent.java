/*
 * Filled by XmppAgent.onPart for byte data: from gets the part name, to its content type, and
 * encrypted round-trips.
 */
package app.copy;

import java.util.EventObject;

public final class DataEvent extends EventObject {
public byte[] data;
public String from;
public String to;
public String id;
public boolean encrypted;

 DataEvent(Object src) {
		super(src);
        this.from = null;
				this.to = null;
				this.id = null;
				this.data = null;
				this.encrypted = false;
}
}
