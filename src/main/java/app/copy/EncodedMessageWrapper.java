/*
 * Wraps one EncodedMessage; clone returns a new wrapper around a clone of that value.
 */
package app.copy;

import crypto.EncodedMessage;

/**
 * Provides a cloneable object wrapper for an <i>EncodedMessage</i> value.
 */
public final class EncodedMessageWrapper implements Cloneable {
  public EncodedMessageWrapper() {
    this.value = new EncodedMessage();
  }

  EncodedMessageWrapper(EncodedMessage value) {
    this.value = value;
  }

  /**
   * The null initializer runs before each constructor body, so the constructors' assignment
   * stands.
   */
  EncodedMessage value = null;

  @Override
  public final Object clone() throws CloneNotSupportedException {
    return new EncodedMessageWrapper((EncodedMessage) this.value.clone());
  }
}
