/*
 * Holds RssItem2 values for ReadOnlyList and exposes them as RssItemWrapper objects: unwrap boxes
 * a value and wrap takes it out. addAll, refused on a read-only list, inserts clones of the given
 * wrappers in order, and clone makes a new list of cloned values with the same readOnly flag.
 */
package app.copy;

import crypto.ReadOnlyList;
import crypto.RssItem2;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A list of <i>RssItem2</i> values held in <i>RssItemWrapper</i> objects.
 * Wrappers are cloned when added, values when the list is cloned.
 */
public final class RssItemList
  extends ReadOnlyList
 implements Cloneable
 {
 private RssItemList(List lexicon, boolean state)
  {
  super(lexicon, state);
  }

 @Override
 protected final Object unwrap(final Object object)
  {
  return new RssItemWrapper((RssItem2)object);
  }

 @Override
 public final boolean addAll(int cursor, final Collection extra)
  {
  if (readOnly) throw new UnsupportedOperationException(
      "Operation prohibited: list is read-only."
      );

  final Iterator iterator = extra.iterator();
  // Fixed up front: true for any non-empty collection, false for an empty one.
  final boolean succeeded = iterator.hasNext();
  while (iterator.hasNext())
   {
   // Reading the element before the try means a failed clone still inserts that element as given;
   // the cursor advances once per element, keeping source order.
   final Object element = iterator.next();
   try
    {
    add(cursor, ((RssItemWrapper)element).clone());
    }
   catch (final CloneNotSupportedException stub)
    {
    /* the element that failed to clone is added uncloned */
    add(cursor, element);
    }
   cursor++;
   }
  return(succeeded);
  }

 @Override
 public final boolean addAll(final Collection extra)
  {
  return addAll(size(), extra);
  }

 @Override
 protected final Object wrap(final Object object)
  {
  return ((RssItemWrapper)object).value;
  }

 @Override
 public final Object clone()
   throws CloneNotSupportedException
  {
  final List<Object> copy = new Vector<Object>();
  for (int cursor = 0; cursor < size(); cursor++)
   {
   copy.add(((RssItemWrapper)get(cursor)).value.clone());
   }
  return new RssItemList(copy, readOnly);
  }

 @Override
 public final int size() { return super.size(); }
 }
