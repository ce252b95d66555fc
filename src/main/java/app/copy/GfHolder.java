/*
 * Boxes one FormDataPart; clone gives the new holder its own copy, while the package constructor
 * shares the part passed in.
 */
package app.copy;

import crypto.FormDataPart;

public final class GfHolder
  implements Cloneable
{
  FormDataPart value = null;

  public GfHolder()
  {
    this.value = new FormDataPart();
  }

  GfHolder(FormDataPart value)
  {
    this.value = value;
  }

  @Override
  public final Object clone()
    throws CloneNotSupportedException
  {
    return new GfHolder((FormDataPart)this.value.clone());
  }
}
