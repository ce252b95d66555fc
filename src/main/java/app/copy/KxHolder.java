/*
 * Boxes one StringTriple2; the public constructor starts with a new one, and clone wraps a copy of
 * it in a new holder.
 */
package app.copy;

import crypto.StringTriple2;

public final class KxHolder
  implements Cloneable
{
  StringTriple2 value = null;

  public KxHolder()
  {
    this.value = new StringTriple2();
  }

  KxHolder(StringTriple2 value)
  {
    this.value = value;
  }

  @Override
  public final Object clone()
    throws CloneNotSupportedException
  {
    return new KxHolder((StringTriple2)this.value.clone());
  }
}
