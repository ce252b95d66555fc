/*
 * Boxes one FormDataPart2; the package constructor keeps the given part by reference, and clone
 * returns a holder around a copy.
 */
package app.copy;

import crypto.FormDataPart2;

public final class MjHolder
  implements Cloneable
{
  FormDataPart2 value = null;

  public MjHolder()
  {
    this.value = new FormDataPart2();
  }

  MjHolder(FormDataPart2 value)
  {
    this.value = value;
  }

  @Override
  public final Object clone()
    throws CloneNotSupportedException
  {
    return new MjHolder((FormDataPart2)this.value.clone());
  }
}
