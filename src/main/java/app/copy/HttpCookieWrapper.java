/*
 * Wraps one HttpCookie, either freshly made or the reference passed in, and clone gives a new
 * wrapper around a clone of that value.
 */
package app.copy;

import crypto.HttpCookie;

/**
 * Provides a cloneable object wrapper for a <i>HttpCookie</i> value.
 */
public final class HttpCookieWrapper implements Cloneable
 {
 HttpCookie value = null;

 public HttpCookieWrapper()
  {
  value = new HttpCookie();
  }

 HttpCookieWrapper(HttpCookie content)
  {
  value = content;
  }

 @Override
 public final Object clone()
   throws CloneNotSupportedException
  {
  HttpCookieWrapper wrapper = new HttpCookieWrapper((HttpCookie)value.clone());
  return(wrapper);
  }
 }
