package app.copy;

import java.util.EventObject;

/**
 * Carries only its source; built by XmppAgent.onEnd.
 */
public final class EndEvent extends EventObject {
 	EndEvent(Object src) {
		super(src);
}
}
