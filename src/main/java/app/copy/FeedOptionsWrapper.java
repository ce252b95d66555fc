/*
 * Keeps one FeedOptions: a new one from the public constructor or the caller's own from the
 * package one; clone wraps a clone of it.
 */
package app.copy;

import crypto.FeedOptions;

/**
 * Provides a cloneable object wrapper for a <i>FeedOptions</i> value.
 */
public final class FeedOptionsWrapper implements Cloneable
 {
 FeedOptions value = null;

 public FeedOptionsWrapper()
  {
  value = new FeedOptions();
  }

 FeedOptionsWrapper(FeedOptions content)
  {
  value = content;
  }

 @Override
 public final Object clone()
   throws CloneNotSupportedException
  {
  FeedOptionsWrapper wrapper = new FeedOptionsWrapper((FeedOptions)value.clone());
  return(wrapper);
  }
 }
