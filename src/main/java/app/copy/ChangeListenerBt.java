/*
 * Marker listener type that extends EventListener and declares no methods.
 */
package app.copy;

import java.util.EventListener;

public interface ChangeListenerBt extends EventListener
{
}
