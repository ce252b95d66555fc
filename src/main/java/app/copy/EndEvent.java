package app.copy;

import java.util.EventObject;

/**
 * Carries only its source; built by XmppAgent.onStop (the roster was received or changed).
 */
public final class EndEvent extends EventObject {
 	EndEvent(Object src) {
		super(src);
}
}
