/*
 * Declares an empty listener interface that only extends EventListener and adds no methods.
 */
package app.copy;

import java.util.EventListener;

public interface ChangeListener3 extends EventListener { }
