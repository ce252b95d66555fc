/*
 * Presents ConfigHolder objects over a backing list that, judging by the casts in clone(), stores
 * SettingsBase. wrap takes a holder to its settings, and unwrap wraps settings in a fresh holder.
 * clone() deep-copies every settings object and keeps the readOnly flag.
 */
package app.copy;

import crypto.SettingsBase;
import crypto.ReadOnlyList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class CloneableConfigList extends crypto.ReadOnlyList implements Cloneable {
	private CloneableConfigList(List list, boolean readOnly) {
		super(list, readOnly);
	}

	@Override
	protected final Object wrap(Object src) {
		return ((ConfigHolder)src).settings;
	}

	@Override
	public final boolean addAll(int i, Collection c) {
		if (readOnly)
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		else {
			// A read-only list throws before c is read. Each element must be a ConfigHolder and is
			// cloned before insertion, e.g. [A,B] with addAll(1,[X,Y]) becomes [A,X',Y',B].
			// Returns whether c had any element.
			Iterator iter = c.iterator();
			boolean result = iter.hasNext();
			while (iter.hasNext()) {
				Object next = iter.next();
				try {
					add(i, ((ConfigHolder)next).clone());
				} catch (CloneNotSupportedException noclone) {
					add(i, next);
				}
				i++;
			}
			return result;
		}
	}

	@Override
	public final boolean addAll(Collection c) {
		return addAll(size(), c);
	}

	@Override
	protected final Object unwrap(Object src) {
		return new ConfigHolder((SettingsBase)src);
	}
	@Override
	public final Object clone() throws CloneNotSupportedException {
		Vector newcontainer = new Vector();
		for (int i = 0; i < size(); i++)
			newcontainer.add(((ConfigHolder)get(i)).settings.clone());
		return new CloneableConfigList(newcontainer, readOnly);
	}

	@Override
	public final int size() {
		return super.size();
	}
}
