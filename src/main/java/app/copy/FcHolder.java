/*
 * Boxes one ConnectionEventHandler by reference; clone throws no checked exception and gives the
 * copy its own cloned handler.
 */
package app.copy;

import crypto.ConnectionEventHandler;

public final class FcHolder
  implements Cloneable
{
  ConnectionEventHandler value = null;

  FcHolder(ConnectionEventHandler value)
  {
    this.value = value;
  }

  @Override
  public final Object clone()
  {
    return new FcHolder((ConnectionEventHandler)this.value.clone());
  }
}
