/*
 * Keeps FirewallSettings values in a ReadOnlyList while handing out KkHolder boxes: unwrap wraps
 * settings by reference and wrap unwraps a holder. addAll refuses a read-only list and otherwise
 * inserts holder clones in iteration order. clone copies each settings object into a new list with
 * the same read-only flag.
 */
package app.copy;

import crypto.FirewallSettings;
import crypto.ReadOnlyList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class KkList
  extends ReadOnlyList
  implements Cloneable
{
  private KkList(List list, boolean readOnly)
  {
    super(list, readOnly);
  }

  @Override
  protected final Object wrap(Object obj)
  {
    KkHolder holder = (KkHolder)obj;

    return holder.value;
  }

  @Override
  public final boolean addAll(int index, Collection collection)
  {
    if (this.readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }

    Iterator iterator = collection.iterator();
    boolean result = iterator.hasNext();
    while (iterator.hasNext()) {
      // next marks the slot after the current one; after a successful insert index takes that
      // value, which keeps the collection's order.
      int next = index + 1;
      try
      {
        add(index, (KkHolder)((KkHolder)iterator.next()).clone());
        index = next;
      }
      catch (CloneNotSupportedException e)
      {
        // the next element is added uncloned, one position further on
        index = next + 1;
        add(next, iterator.next());
      }
    }

    return result;
  }

  @Override
  public final boolean addAll(Collection collection)
  {
    // With five elements already present, insertion starts at 5.
    return addAll(size(), collection);
  }

  @Override
  protected final Object unwrap(Object obj)
  {
    FirewallSettings settings = (FirewallSettings)obj;

    return new KkHolder(settings);
  }

  @Override
  public final Object clone()
    throws CloneNotSupportedException
  {
    int i = size();

    Vector values = new Vector();
    for (int j = 0; j < i; j++) {
      values.add(((KkHolder)get(j)).value.clone());
    }

    return new KkList(values, this.readOnly);
  }

  @Override
  public final int size()
  {
    return super.size();
  }
}
