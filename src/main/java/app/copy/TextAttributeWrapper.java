/*
 * Holds one TextAttribute: a fresh one from the public constructor or the caller's reference from
 * the package one, with clone wrapping a clone of it.
 */
package app.copy;

import crypto.TextAttribute;

/**
 * Provides a cloneable object wrapper for a <i>TextAttribute</i> value.
 */
public final class TextAttributeWrapper implements Cloneable
 {
 TextAttribute value = null;

 public TextAttributeWrapper()
  {
  value = new TextAttribute();
  }

 TextAttributeWrapper(TextAttribute content)
  {
  value = content;
  }

 @Override
 public final Object clone()
   throws CloneNotSupportedException
  {
  TextAttributeWrapper wrapper = new TextAttributeWrapper((TextAttribute)value.clone());
  return(wrapper);
  }
 }
