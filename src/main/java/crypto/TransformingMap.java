/*
 * Only values are translated; keys, size and containsKey go to the backing map unchanged. Every
 * write checks readOnly before touching the backing map, so a refused change leaves it as it was.
 */
package crypto;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A map over a backing map of records, seen through boxes: encodeValue turns a stored record into
 * the box callers get, decodeValue a box callers put back into the record stored. When readOnly,
 * changes throw UnsupportedOperationException.
 */
public abstract class TransformingMap extends AbstractMap {

	private final Map map;
	protected boolean readOnly;

	protected TransformingMap(Map map, boolean readOnly) {
		this.map = map;
		this.readOnly = readOnly;
	}

	protected abstract Object encodeValue(Object value);

	protected abstract Object decodeValue(Object value);

	private void checkWritable() {
		if (readOnly) {
			throw new UnsupportedOperationException("The map is read-only.");
		}
	}

	@Override
	public Object get(Object key) {
		Object value = map.get(key);
		// A missing key and a stored null both read as null, without calling encodeValue.
		return value == null ? null : encodeValue(value);
	}

	@Override
	public Object put(Object key, Object value) {
		checkWritable();
		Object old = map.put(key, decodeValue(value));
		// The replaced record is boxed too, so put returns the same kind of value that get gives.
		return old == null ? null : encodeValue(old);
	}

	@Override
	public Object remove(Object key) {
		checkWritable();
		Object old = map.remove(key);
		return old == null ? null : encodeValue(old);
	}

	@Override
	public void clear() {
		checkWritable();
		map.clear();
	}

	@Override
	public boolean containsKey(Object key) {
		return map.containsKey(key);
	}

	@Override
	public int size() {
		return map.size();
	}

	@Override
	public Set keySet() {
		// When writable, this is the backing key set itself, so removing a key there removes its
		// record.
		return readOnly ? Collections.unmodifiableSet(map.keySet()) : map.keySet();
	}

	/** A snapshot of the entries, each value boxed. */
	@Override
	public Set entrySet() {
		// Built anew on every call, so later changes do not show in it, and its entries refuse
		// setValue.
		Set entries = new LinkedHashSet();
		for (Iterator i = map.entrySet().iterator(); i.hasNext();) {
			Map.Entry e = (Map.Entry) i.next();
			entries.add(new AbstractMap.SimpleImmutableEntry(e.getKey(), encodeValue(e.getValue())));
		}
		return Collections.unmodifiableSet(entries);
	}
}
