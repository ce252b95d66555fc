/*
 * Stores EncodedMessage values for ReadOnlyList and presents them as EncodedMessageWrapper
 * objects, with unwrap boxing a value and wrap unboxing it. addAll refuses to run on a read-only
 * list and otherwise inserts a clone of each given wrapper at consecutive positions; clone copies
 * every value into a fresh list carrying the same readOnly flag.
 */
package app.copy;

import crypto.EncodedMessage;
import crypto.ReadOnlyList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * A list of <i>EncodedMessage</i> values held in
 * <i>EncodedMessageWrapper</i> objects. Wrappers are cloned when added, values
 * when the list is cloned.
 */
public final class EncodedMessageList
    extends ReadOnlyList
 implements Cloneable
 {
 private EncodedMessageList(List extent, boolean state)
  {
  super(extent, state);
  }

 @Override
 protected final Object unwrap(final Object object)
  {
  return new EncodedMessageWrapper((EncodedMessage)object);
  }

 @Override
 public final boolean addAll(int cursor, final Collection extra)
  {
  if (readOnly) throw new UnsupportedOperationException(
      "Operation prohibited: list is read-only."
      );

  final Iterator iterator = extra.iterator();
  // True for any non-empty collection and false for an empty one, whatever the loop then does.
  final boolean accepted = iterator.hasNext();
  while (iterator.hasNext())
   {
   try
    {
    // Each element must be an EncodedMessageWrapper or a ClassCastException follows; inserting at
    // 2 three wrappers fills positions 2, 3 and 4 in source order.
    add(cursor++, (EncodedMessageWrapper)(((EncodedMessageWrapper)(iterator.next())).clone()));
    }
   catch (final CloneNotSupportedException exclusion)
    {
    /* the element that failed to clone is dropped; the next one is added uncloned */
    add(cursor++, iterator.next());
    }
   }
  return(accepted);
  }

 @Override
 public final boolean addAll(final Collection extra)
  {
  return addAll(size(), extra);
  }

 @Override
 protected final Object wrap(final Object object)
  {
  return ((EncodedMessageWrapper)object).value;
  }

 @Override
 public final Object clone()
   throws CloneNotSupportedException
  {
  final List<Object> copy = new Vector<Object>();
  for (int cursor = 0; cursor < size(); cursor++)
     {
     // get yields wrappers here, so each is cast back and only a clone of its value goes into the
     // copy.
     copy.add(((EncodedMessageWrapper)get(cursor)).value.clone());
     }
  return new EncodedMessageList(copy, readOnly);
  }

 @Override
 public final int size() { return super.size(); }
 }
