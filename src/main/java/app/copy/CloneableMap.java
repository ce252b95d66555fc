/*
 * Values pass between StringPair and FontDataHolder: encodeValue wraps a pair in a new holder and
 * decodeValue unwraps it. clone() fills a Hashtable with a clone of each pair under the same key
 * and keeps readOnly.
 */
package app.copy;

import crypto.StringPair;
import crypto.TransformingMap;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

public final class CloneableMap extends crypto.TransformingMap implements Cloneable {
	private CloneableMap(Map m, boolean readOnly) {
		super(m, readOnly);
	}

	@Override
	protected final Object encodeValue(Object src) {
		StringPair swrap = (StringPair)src;
		FontDataHolder dwrap = new FontDataHolder(swrap);
		return dwrap;
	}

	@Override
	protected final Object decodeValue(Object src) {
		FontDataHolder dwrap = (FontDataHolder)src;
		return dwrap.wrapped;
	}

	@Override
	public final Object clone() throws CloneNotSupportedException {
		// Hashtable rejects null, so a null key or a null cloned pair makes clone() throw.
		Hashtable newcontainer = new Hashtable();
		Iterator i = keySet().iterator();
		while (i.hasNext()) {
			Object key = i.next();
			newcontainer.put(key, ((FontDataHolder)get(key)).wrapped.clone());
		}
		return new CloneableMap(newcontainer, readOnly);
	}
}
