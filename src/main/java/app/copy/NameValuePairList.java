/*
 * Keeps NameValuePair values for ReadOnlyList and shows them as NameValuePairWrapper objects,
 * unwrap wrapping a value and wrap returning the value inside. Unless the list is read-only,
 * addAll inserts a clone of each given wrapper at consecutive positions; clone copies each value
 * into a new list with the same readOnly flag.
 */
package app.copy;

import crypto.NameValuePair;
import crypto.ReadOnlyList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A list of <i>NameValuePair</i> values held in <i>NameValuePairWrapper</i>
 * objects. Wrappers are cloned when added, values when the list is cloned.
 */
public final class NameValuePairList
    extends ReadOnlyList
 implements Cloneable
 {
 private NameValuePairList(final List header, boolean state)
  {
  super(header, state);
  }

 @Override
 protected final Object unwrap(final Object object)
  {
  return new NameValuePairWrapper((NameValuePair)object);
  }

 @Override
 public final boolean addAll(int cursor, final Collection additions)
  {
  if (readOnly) throw new UnsupportedOperationException(
      "Operation prohibited: list is read-only.");

  final Iterator iterator = additions.iterator();
  // Set from the first hasNext call: true for a non-empty collection, false for an empty one,
  // which changes nothing.
  final boolean modified = iterator.hasNext();

  while (iterator.hasNext())
   {
   try
    {
    // A non-NameValuePairWrapper element throws ClassCastException; adding two wrappers at 0
    // places them at 0 and 1 in source order.
    add(cursor++, (NameValuePairWrapper)(((NameValuePairWrapper)(iterator.next())).clone()));
    }
   catch (final CloneNotSupportedException expected)
    {
    /* the element that failed to clone is dropped; the next one is added uncloned */
    add(cursor++, iterator.next());
    }
   }
  return(modified);
  }

 @Override
 public final boolean addAll(final Collection additions)
  {
  // Passing size() as the cursor appends after the last element.
  return addAll(size(), additions);
  }

 @Override
 protected final Object wrap(final Object object)
  {
  return ((NameValuePairWrapper)object).value;
  }

 @Override
 public final Object clone()
   throws CloneNotSupportedException
  {
  List<Object> copy = new Vector<Object>();

  for (int cursor = 0; cursor < size(); cursor++)
     {
     copy.add(((NameValuePairWrapper)get(cursor)).value.clone());
     }

  return new NameValuePairList(copy, readOnly);
  }

 @Override
 public final int size() { return super.size(); }
 }
