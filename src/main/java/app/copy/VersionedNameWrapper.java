/*
 * Holds one VersionedName: the public constructor makes a new one, the package one keeps the
 * passed reference, and clone wraps a clone of it.
 */
package app.copy;

import crypto.VersionedName;

/**
 * Provides a cloneable object wrapper for a <i>VersionedName</i> value.
 */
public final class VersionedNameWrapper implements Cloneable
 {
 VersionedName value = null;

 public VersionedNameWrapper()
  {
  value = new VersionedName();
  }

 VersionedNameWrapper(VersionedName content)
  {
  value = content;
  }

 @Override
 public final Object clone()
   throws CloneNotSupportedException
  {
  VersionedNameWrapper wrapper = new VersionedNameWrapper((VersionedName)value.clone());
  return(wrapper);
  }
 }
