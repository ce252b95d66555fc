/*
 * Stores ObjectCopy values for ReadOnlyList while exposing ObjectCopyWrapper objects: unwrap wraps
 * a value and wrap unwraps it. addAll, barred on a read-only list, inserts a clone of each given
 * wrapper at successive positions, and clone builds a new list of cloned values with the same
 * readOnly flag.
 */
package app.copy;

import crypto.ObjectCopy;
import crypto.ReadOnlyList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A list of <i>ObjectCopy</i> values held in <i>ObjectCopyWrapper</i>
 * objects. Wrappers are cloned when added, values when the list is cloned.
 */
public final class ObjectCopyList
  extends ReadOnlyList
 implements Cloneable
 {
 private ObjectCopyList(List data, boolean lock)
  {
  super(data, lock);
  }

 @Override
 protected final Object unwrap(final Object object)
  {
  return new ObjectCopyWrapper((ObjectCopy)object);
  }

 @Override
 public final boolean addAll(int cursor, final Collection extra)
  {
  if (readOnly) throw new UnsupportedOperationException(
      "Operation prohibited: list is read-only."
      );

  final Iterator iterator = extra.iterator();
  // True for any non-empty collection, false for an empty one, which adds nothing.
  final boolean succeeded = iterator.hasNext();
  while (iterator.hasNext())
   {
   // Taking the element once before the try lets the fallback insert that same element uncloned if
   // clone fails; the cursor then moves on by one either way.
   final Object element = iterator.next();
   try
    {
    add(cursor, ((ObjectCopyWrapper)element).clone());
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
  return ((ObjectCopyWrapper)object).value;
  }

 @Override
 public final Object clone()
   throws CloneNotSupportedException
  {
  final List<Object> copy = new Vector<Object>();
  for (int cursor = 0; cursor < size(); cursor++)
   {
   copy.add(((ObjectCopyWrapper)get(cursor)).value.clone());
   }
  return new ObjectCopyList(copy, readOnly);
  }

 @Override
 public final int size() { return super.size(); }
 }
