/*
 * Boxes one FirewallSettings; clone wraps a copy of it in a new holder, so the new holder gets the
 * copy and not the original.
 */
package app.copy;

import crypto.FirewallSettings;

public final class KkHolder
  implements Cloneable
{
  FirewallSettings value = null;

  public KkHolder()
  {
    this.value = new FirewallSettings();
  }

  KkHolder(FirewallSettings value)
  {
    this.value = value;
  }

  @Override
  public final Object clone()
    throws CloneNotSupportedException
  {
    return new KkHolder((FirewallSettings)this.value.clone());
  }
}
