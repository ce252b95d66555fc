package app.copy;

import crypto.ReadOnlyList;
import crypto.TextBuffer;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A list of <i>TextBuffer</i> values held in <i>TextBufferWrapper</i>
 * objects. Wrappers are cloned when added, values when the list is cloned.
 */
public final class TextBufferList
  extends ReadOnlyList
 implements Cloneable
 {
 /**
  * Private: in this file only clone creates instances.
  */
 private TextBufferList(List extent, boolean state)
  {
  super(extent, state);
  }

 @Override
 protected final Object unwrap(final Object object)
  {
  return new TextBufferWrapper((TextBuffer)object);
  }

 @Override
 public final boolean addAll(int cursor, final Collection extra)
  {
  if (readOnly) throw new UnsupportedOperationException(
      "Operation prohibited: list is read-only."
      );

  final Iterator iterator = extra.iterator();
  // True exactly when the collection is non-empty; an empty one changes nothing.
  final boolean changed = iterator.hasNext();
  while (iterator.hasNext())
   {
   try
    {
    // Elements must be TextBufferWrapper or a ClassCastException follows; advancing the cursor
    // keeps their order.
    add(cursor++, (TextBufferWrapper)(((TextBufferWrapper)(iterator.next())).clone()));
    }
   catch (final CloneNotSupportedException never)
    {
    /* the element that failed to clone is dropped; the next one is added uncloned */
    add(cursor++, iterator.next());
    }
   }
  return(changed);
  }

 @Override
 public final boolean addAll(final Collection extra)
  {
  return addAll(size(), extra);
  }

 @Override
 protected final Object wrap(final Object object)
  {
  return ((TextBufferWrapper)object).value;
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
     copy.add(((TextBufferWrapper)get(cursor)).value.clone());
     }
  return new TextBufferList(copy, readOnly);
  }

 @Override
 public final int size() { return super.size(); }
 }
