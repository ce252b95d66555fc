/*
 * Keeps one RssItem2, new or the given reference, and clone wraps a clone of that value in a new
 * wrapper.
 */
package app.copy;

import crypto.RssItem2;

/**
 * Provides a cloneable object wrapper for a <i>RssItem2</i> value.
 */
public final class RssItemWrapper implements Cloneable
 {
 RssItem2 value = null;

 public RssItemWrapper()
  {
  value = new RssItem2();
  }

 RssItemWrapper(RssItem2 content)
  {
  value = content;
  }

 @Override
 public final Object clone()
   throws CloneNotSupportedException
  {
  RssItemWrapper wrapper = new RssItemWrapper((RssItem2)value.clone());
  return(wrapper);
  }
 }
