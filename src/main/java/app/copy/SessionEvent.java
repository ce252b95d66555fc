package app.copy;

import java.util.EventObject;

/**
 * code holds the index of the roster entry that changed, from XmppAgent.onStatus; 0 until set.
 */
public final class SessionEvent extends EventObject {
  public int code;

	SessionEvent(Object src) {
		super(src);
        this.code = 0;
}
}
