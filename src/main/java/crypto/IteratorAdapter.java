/*
 * Adapts an Iterator to ValueSource. Each isAvailable call advances the iterator and caches the
 * element, which getValue then returns.
 */
package crypto;

import java.util.Iterator;

/**
 * Object implementation of ValueSource.
 */

final class IteratorAdapter implements ValueSource {

  /**
   * isAvailable must precede each getValue. Calling it twice skips an element. Once the iterator
   * is exhausted, the last element stays cached.
   */
  public final boolean isAvailable() {
    boolean ret = false;
    if(advance.hasNext()) {
      ret = true;
      current =  advance.next();
    }
    return ret;
  }

  public final Object getValue() {
    return current;
  }
  // Package protected constructor
  IteratorAdapter(Iterator src) {
    advance = src;
  }
  // private
  private Iterator advance = null;
  private Object current = null;
}
