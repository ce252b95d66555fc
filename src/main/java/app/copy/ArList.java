/*
 * Keeps SettingsRecord values in a ReadOnlyList whose elements are read back as ArHolder boxes, as
 * the casts in clone show. unwrap puts a record in a new holder without copying it, and wrap
 * returns the record inside a holder. clone rebuilds the list from copied records and keeps the
 * read-only flag.
 */
package app.copy;

import crypto.ReadOnlyList;
import crypto.SettingsRecord;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class ArList
  extends ReadOnlyList
  implements Cloneable
{
  /**
   * Private, so within this class only clone creates instances.
   */
  private ArList(List list, boolean readOnly)
  {
    super(list, readOnly);
  }

  @Override
  protected final Object wrap(Object obj)
  {
    ArHolder holder = (ArHolder)obj;

    return holder.value;
  }

  @Override
  public final boolean addAll(int index, Collection collection)
  {
    // Checked first, so a read-only list throws even when the collection is empty.
    if (this.readOnly) {
      throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
    }

    Iterator iterator = collection.iterator();
    // True for a non-empty collection; an empty one gives false and adds nothing.
    boolean result = iterator.hasNext();
    while (iterator.hasNext()) {
      int next = index + 1;
      try
      {
        add(index, (ArHolder)((ArHolder)iterator.next()).clone());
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
    SettingsRecord record = (SettingsRecord)obj;

    return new ArHolder(record);
  }

  @Override
  public final Object clone()
    throws CloneNotSupportedException
  {
    int i = size();

    Vector values = new Vector();
    for (int j = 0; j < i; j++) {
      values.add(((ArHolder)get(j)).value.clone());
    }

    return new ArList(values, this.readOnly);
  }

  @Override
  public final int size()
  {
    return super.size();
  }
}
