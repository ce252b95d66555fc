/*
 * Carries only its source; XmppAgent.onStart sends a new one each time.
 */
package app.copy;

import java.util.EventObject;

public final class StartEvent extends EventObject {
	StartEvent(Object src) {
		super(src);
	}
}
