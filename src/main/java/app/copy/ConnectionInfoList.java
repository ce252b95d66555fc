/*
 * Keeps ConnectionInfo values for ReadOnlyList and hands them out as ConnectionInfoWrapper
 * objects: unwrap puts a value in a new wrapper and wrap takes the value back out. addAll inserts
 * clones of the given wrappers in their order, and clone builds a new list from cloned values that
 * keeps the same read-only flag.
 */
package app.copy;

import crypto.ConnectionInfo;
import crypto.ReadOnlyList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A list of <i>ConnectionInfo</i> values held in
 * <i>ConnectionInfoWrapper</i> objects. Wrappers are cloned when added, values
 * when the list is cloned.
 */
public final class ConnectionInfoList
  extends ReadOnlyList
 implements Cloneable
 {
 private ConnectionInfoList(List data, boolean lock)
  {
  super(data, lock);
  }

 @Override
 protected final Object unwrap(final Object object)
  {
  return new ConnectionInfoWrapper((ConnectionInfo)object);
  }

 @Override
 public final boolean addAll(int cursor, final Collection extra)
  {
  // The check comes before the collection is read, so a read-only list rejects even an empty
  // collection.
  if (readOnly) throw new UnsupportedOperationException(
      "Operation prohibited: list is read-only."
      );

  final Iterator iterator = extra.iterator();
  // Fixed before the loop: true when the collection has any element, false for an empty one, which
  // adds nothing.
  final boolean succeeded = iterator.hasNext();
  while (iterator.hasNext())
   {
   try
    {
    add(cursor++, (ConnectionInfoWrapper)(((ConnectionInfoWrapper)(iterator.next())).clone()));
    }
   catch (final CloneNotSupportedException stub)
    {
    /* the element that failed to clone is dropped; the next one is added uncloned */
    add(cursor++, iterator.next());
    }
   }
  return(succeeded);
  }

 @Override
 public final boolean addAll(final Collection extra)
  {
  // Starting the cursor at size() appends, so the new items follow the current last element in
  // source order.
  return addAll(size(), extra);
  }

 @Override
 protected final Object wrap(final Object object)
  {
  return ((ConnectionInfoWrapper)object).value;
  }

 @Override
 public final Object clone()
   throws CloneNotSupportedException
  {
  final List<Object> copy = new Vector<Object>();
  for (int cursor = 0; cursor < size(); cursor++)
     {
     copy.add(((ConnectionInfoWrapper)get(cursor)).value.clone());
     }
  return new ConnectionInfoList(copy, readOnly);
  }

 @Override
 public final int size() { return super.size(); }
 }
