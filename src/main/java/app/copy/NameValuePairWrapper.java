/*
 * Wraps one NameValuePair, new or the caller's reference, and clone returns a new wrapper holding
 * a clone of that value.
 */
package app.copy;

import crypto.NameValuePair;

/**
 * Provides a cloneable object wrapper for a <i>NameValuePair</i> value.
 */
public final class NameValuePairWrapper implements Cloneable
 {
 NameValuePair value = null;

 public NameValuePairWrapper()
  {
  value = new NameValuePair();
  }

 NameValuePairWrapper(final NameValuePair content)
  {
  value = content;
  }

 @Override
 public final Object clone()
   throws CloneNotSupportedException
  {
  NameValuePairWrapper wrapper = new NameValuePairWrapper((NameValuePair)value.clone());
  return(wrapper);
  }
 }
