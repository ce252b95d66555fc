/*
 * addAll is refused on a read-only list; otherwise each given holder is cloned and inserted in
 * iteration order. clone returns a new list built from copies of every stored part, with the same
 * read-only flag, and size only delegates to the base list.
 */
package app.copy;

import crypto.FormDataPart2;
import crypto.ReadOnlyList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Stores FormDataPart2 parts; wrap and unwrap convert to and from MjHolder boxes, so callers see
 * holders.
 */
public final class MjList
  extends ReadOnlyList
  implements Cloneable
{
  /**
   * Private; within this class only clone calls it, passing a Vector of bare parts.
   */
  private MjList(List list, boolean readOnly)
  {
    super(list, readOnly);
  }

  @Override
  protected final Object wrap(Object obj)
  {
    MjHolder holder = (MjHolder)obj;

    return holder.value;
  }

  @Override
  public final boolean addAll(int index, Collection collection)
  {
    if (this.readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }

    Iterator iterator = collection.iterator();
    // False only for an empty collection, which inserts nothing.
    boolean result = iterator.hasNext();
    while (iterator.hasNext()) {
      int next = index + 1;
      try
      {
        // For addAll(1, [p, q]) on the list [x], the copies go to 1 and 2, giving [x, p', q'].
        add(index, (MjHolder)((MjHolder)iterator.next()).clone());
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
    return addAll(size(), collection);
  }

  @Override
  protected final Object unwrap(Object obj)
  {
    FormDataPart2 part = (FormDataPart2)obj;

    return new MjHolder(part);
  }

  @Override
  public final Object clone()
    throws CloneNotSupportedException
  {
    int i = size();

    Vector values = new Vector();
    for (int j = 0; j < i; j++) {
      values.add(((MjHolder)get(j)).value.clone());
    }

    return new MjList(values, this.readOnly);
  }

  @Override
  public final int size()
  {
    return super.size();
  }
}
