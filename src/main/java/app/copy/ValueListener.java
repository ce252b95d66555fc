/*
 * Empty listener interface whose only supertype is EventListener.
 */
package app.copy;

import java.util.EventListener;

public interface ValueListener extends EventListener
 {
 }
