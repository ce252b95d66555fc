/*
 * Holds one ObjectCopy: the public constructor makes a new one, the package one keeps the passed
 * reference, and clone wraps a clone of it.
 */
package app.copy;

import crypto.ObjectCopy;

/**
 * Provides a cloneable object wrapper for an <i>ObjectCopy</i> value.
 */
public final class ObjectCopyWrapper implements Cloneable
 {
 ObjectCopy value = null;

 public ObjectCopyWrapper()
  {
  value = new ObjectCopy();
  }

 ObjectCopyWrapper(ObjectCopy content)
  {
  value = content;
  }

 @Override
 public final Object clone()
   throws CloneNotSupportedException
  {
  ObjectCopyWrapper wrapper = new ObjectCopyWrapper((ObjectCopy)value.clone());
  return(wrapper);
  }

 }
