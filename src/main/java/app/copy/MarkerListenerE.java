/*
 * Declares no methods, so it only marks implementers as EventListener types.
 */
package app.copy;

import java.util.EventListener;

public interface MarkerListenerE extends EventListener
{
	/* No methods. */
}
