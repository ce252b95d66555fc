package app.copy;

import java.util.EventObject;

/**
 * Code and message from XmppAgent.onMessage, the connection result (0 "OK" when connected); 0 and
 * null until set.
 */
public final class MessageEvent extends EventObject {
	public int code;
  public String message;

	MessageEvent(Object src) {
		super(src);
        this.code = 0;
 			  this.message = null;
}
}
