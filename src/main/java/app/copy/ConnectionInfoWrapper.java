/*
 * Holds one ConnectionInfo in a package-visible field: the public constructor starts from a new
 * value, the package one keeps the given reference, and clone wraps a clone of it.
 */
package app.copy;

import crypto.ConnectionInfo;

/**
 * Provides a cloneable object wrapper for a <i>ConnectionInfo</i> value.
 */
public final class ConnectionInfoWrapper implements Cloneable
 {
 ConnectionInfo value = null;

 public ConnectionInfoWrapper()
  {
  value = new ConnectionInfo();
  }

 ConnectionInfoWrapper(ConnectionInfo content)
  {
  value = content;
  }

 @Override
 public final Object clone()
   throws CloneNotSupportedException
  {
  ConnectionInfoWrapper wrapper = new ConnectionInfoWrapper((ConnectionInfo)value.clone());
  return(wrapper);
  }
 }
