package app.copy;

import java.util.EventObject;

/**
 * requested carries the subscribe flag passed to XmppAgent.onEvent.
 */
public final class SubscribeEvent extends EventObject {
	public int code;
  public String to;
  public String body;
  public boolean requested;

	SubscribeEvent(Object src) {
		super(src);
        this.code = 0;
				this.to = null;
				this.body = null;
				this.requested = false;
}
}
