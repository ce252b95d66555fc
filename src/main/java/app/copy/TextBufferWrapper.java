/*
 * Wraps one TextBuffer, either new or the given reference, and clone returns a new wrapper around
 * a clone of it.
 */
package app.copy;

import crypto.TextBuffer;

/**
 * Provides a cloneable object wrapper for a <i>TextBuffer</i> value.
 */
public final class TextBufferWrapper implements Cloneable
 {
 TextBuffer value = null;

 public TextBufferWrapper()
  {
  value = new TextBuffer();
  }

 TextBufferWrapper(TextBuffer content)
  {
  value = content;
  }

 @Override
 public final Object clone()
   throws CloneNotSupportedException
  {
  TextBufferWrapper wrapper = new TextBufferWrapper((TextBuffer)value.clone());
  return(wrapper);
  }
 }
