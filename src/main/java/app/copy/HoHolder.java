/*
 * Boxes one TypeSettings; the public constructor makes a fresh one, and clone returns a holder
 * around a copy of it.
 */
package app.copy;

import crypto.TypeSettings;

public final class HoHolder
  implements Cloneable
{
  TypeSettings value = null;

  public HoHolder()
  {
    this.value = new TypeSettings();
  }

  HoHolder(TypeSettings value)
  {
    this.value = value;
  }

  @Override
  public final Object clone()
    throws CloneNotSupportedException
  {
    return new HoHolder((TypeSettings)this.value.clone());
  }
}
