/*
 * Declares no methods; the interface only extends EventListener.
 */
package app.copy;

import java.util.EventListener;

public interface SelectionListener extends EventListener
 {
 }
