package app.copy;

import java.util.EventObject;

/**
 * Code and message from XmppAgent.fireInfo; 0 and null until set.
 */
public final class InfoEvent extends EventObject {
  public int code;
  public String message;

	InfoEvent(Object src) {
		super(src);
        this.code = 0;
				this.message = null;
}
}
