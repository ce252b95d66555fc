/*
 * Boxes one ContentDisposition; the public constructor supplies a new one, the package constructor
 * keeps the given reference, and clone copies the value.
 */
package app.copy;

import crypto.ContentDisposition;

public final class IoHolder
  implements Cloneable
{
  ContentDisposition value = null;

  public IoHolder()
  {
    this.value = new ContentDisposition();
  }

  IoHolder(ContentDisposition value)
  {
    this.value = value;
  }

  @Override
  public final Object clone()
    throws CloneNotSupportedException
  {
    return new IoHolder((ContentDisposition)this.value.clone());
  }
}
