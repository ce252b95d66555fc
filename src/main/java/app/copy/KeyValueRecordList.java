/*
 * Holds KeyValueRecord values for ReadOnlyList while callers deal in KeyValueRecordWrapper
 * objects: unwrap wraps a value and wrap returns the one inside. addAll inserts cloned wrappers at
 * successive positions unless the list is read-only, and clone fills a new list with cloned values
 * under the same readOnly flag.
 */
package app.copy;

import crypto.KeyValueRecord;
import crypto.ReadOnlyList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A list of <i>KeyValueRecord</i> values held in
 * <i>KeyValueRecordWrapper</i> objects. Wrappers are cloned when added, values
 * when the list is cloned.
 */
public final class KeyValueRecordList
  extends ReadOnlyList
 implements Cloneable
 {
 private KeyValueRecordList(List exposure, boolean status)
  {
  super(exposure, status);
  }

 @Override
 protected final Object unwrap(final Object object)
  {
  return new KeyValueRecordWrapper((KeyValueRecord)object);
  }

 @Override
 public final boolean addAll(int cursor, final Collection association)
  {
  // A read-only list throws here for any collection, empty or not.
  if (readOnly) throw new UnsupportedOperationException(
      "Operation prohibited: list is read-only."
      );

  final Iterator iterator = association.iterator();
  // Decided before any insert: true if the collection has an element, false if it is empty, in
  // which case nothing is added.
  final boolean sanction = iterator.hasNext();
  while (iterator.hasNext())
   {
   try
    {
    // Elements must be KeyValueRecordWrapper or a ClassCastException follows; the post-increment
    // keeps their source order.
    add(cursor++, (KeyValueRecordWrapper)(((KeyValueRecordWrapper)(iterator.next())).clone()));
    }
   catch (final CloneNotSupportedException stub)
    {
    /* the element that failed to clone is dropped; the next one is added uncloned */
    add(cursor++, iterator.next());
    }
   }
  return(sanction);
  }

 @Override
 public final boolean addAll(final Collection record)
  {
  return addAll(size(), record);
  }

 @Override
 protected final Object wrap(final Object object)
  {
  return ((KeyValueRecordWrapper)object).value;
  }

 @Override
 public final Object clone()
   throws CloneNotSupportedException
  {
  final List<Object> copy = new Vector<Object>();
  for (int cursor = 0; cursor < size(); cursor++)
   {
   copy.add(((KeyValueRecordWrapper)get(cursor)).value.clone());
   }
  return new KeyValueRecordList(copy, readOnly);
  }

 @Override
 public final int size() { return super.size(); }
 }
