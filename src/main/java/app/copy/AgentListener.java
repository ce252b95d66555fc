/*
 * A marker listener type: it extends EventListener and declares no methods.
 */
package app.copy;

import java.util.EventListener;

public interface AgentListener extends EventListener {
}
