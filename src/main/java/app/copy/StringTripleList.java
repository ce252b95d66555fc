package app.copy;

import crypto.ReadOnlyList;
import crypto.StringTriple2;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Stores <i>StringTriple2</i> values, but wrap and unwrap convert to and from <i>KxHolder</i>
 * boxes, so callers only see boxes. Boxes are cloned when added, values when the list is cloned.
 */
public final class StringTripleList extends ReadOnlyList
  implements Cloneable
 {
 /**
  * Private: in this file only clone creates instances.
  */
 private StringTripleList(List target, boolean state)
  {
  super(target, state);
  }

 @Override
 protected final Object unwrap(Object object)
  {
  return new KxHolder((StringTriple2)object);
  }

 @Override
 public final boolean addAll(int cursor, Collection extra)
  {
  if (readOnly) throw new UnsupportedOperationException(
      "Operation prohibited: list is read-only."
      );

  final Iterator iterator = extra.iterator();
  // True exactly when the collection is non-empty; an empty one changes nothing.
  final boolean modified = iterator.hasNext();
  while (iterator.hasNext())
   {
   final Object element = iterator.next();
   Object copy;
   try
    {
    // Elements must be KxHolder or a ClassCastException follows; advancing the cursor
    // keeps their order.
    copy = ((KxHolder)element).clone();
    }
   catch (final CloneNotSupportedException ignored)
    {
    /* the element that failed to clone is added uncloned */
    copy = element;
    }
   add(cursor++, copy);
   }
  return(modified);
  }

 @Override
 public final boolean addAll(final Collection extra)
  {
  return addAll(size(), extra);
  }

 @Override
 protected final Object wrap(Object object)
  {
  return ((KxHolder)object).value;
  }

 @Override
 public final Object clone()
   throws CloneNotSupportedException
  {
  final List<Object> copy = new Vector<Object>();
  for (int cursor = 0; cursor < size(); cursor++)
   {
   // Stores each value's clone rather than its wrapper; one value failing to clone aborts the
   // whole copy.
   copy.add(((KxHolder)get(cursor)).value.clone());
   }
  return new StringTripleList(copy, readOnly);
  }

 @Override
 public final int size() { return super.size(); }
 }
