package app.copy;

import java.util.EventObject;

/**
 * Code and message from XmppAgent.onCloseStatus (the connection closed); 0 and null until set.
 */
public final class WarningEvent extends EventObject {
  public int code;
 	public String message;

	WarningEvent(Object src) {
		super(src);
        this.code = 0;
				this.message = null;
}
}
