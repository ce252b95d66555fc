package app.copy;

import java.util.EventObject;

/**
 * Code and message from XmppAgent.onNotice, the log (code 0 sent, 1 received, 2 progress);
 * 0 and null until set.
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
