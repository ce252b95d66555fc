/*
 * Keeps ConnectionEventHandler values in a TransformingMap, boxed as FcHolder: encodeValue boxes a
 * handler and decodeValue unboxes it. clone builds a Hashtable of copied handlers under the same
 * keys and keeps the read-only flag.
 */
package app.copy;

import crypto.ConnectionEventHandler;
import crypto.TransformingMap;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public final class FcMap extends TransformingMap
  implements Cloneable
{
  private FcMap(Map map, boolean readOnly)
  {
    super(map, readOnly);
  }

  @Override
  protected final Object encodeValue(Object obj)
  {
    ConnectionEventHandler handler = (ConnectionEventHandler)obj;

    return new FcHolder(handler);
  }

  @Override
  protected final Object decodeValue(Object obj)
  {
    return ((FcHolder)obj).value;
  }

  @Override
  public final Object clone()
  {
    Hashtable table = new Hashtable();

    Iterator iterator = keySet().iterator();
    while (iterator.hasNext())
    {
      Object key = iterator.next();

      // Hashtable.put rejects null keys and null values with a NullPointerException.
      table.put(key, ((FcHolder)get(key)).value.clone());
    }

    return new FcMap(table, this.readOnly);
  }
}
