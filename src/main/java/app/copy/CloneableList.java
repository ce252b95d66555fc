/*
 * Hands out FrameDataHolder objects over a backing list that, by the casts in clone(), holds
 * ChainEntry values. wrap reads a holder's wrapped entry and unwrap builds a holder around one.
 * clone() copies every entry through ChainEntry.clone() and keeps the readOnly flag.
 */
package app.copy;

import crypto.ChainEntry;
import crypto.ReadOnlyList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class CloneableList extends crypto.ReadOnlyList implements Cloneable {
	private CloneableList(List list, boolean readOnly) {
		super(list, readOnly);
	}

	@Override
	protected final Object wrap(Object src) {
		return ((FrameDataHolder)src).wrapped;
	}

	@Override
	public final boolean addAll(int i, Collection c) {
		if (readOnly)
			throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
		else {
			// Each holder is cloned and placed at i++, so order is kept. An empty c adds nothing
			// and returns false, and two elements added at index 0 land at 0 and 1.
			Iterator iter = c.iterator();
			boolean result = iter.hasNext();
			while (iter.hasNext()) {
				Object next = iter.next();
				try {
					next = ((FrameDataHolder)next).clone();
				} catch (CloneNotSupportedException noclone) {
					// keep the uncloned holder
				}
				add(i++, next);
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
		return new FrameDataHolder((ChainEntry)src);
	}
	@Override
	public final Object clone() throws CloneNotSupportedException {
		Vector newcontainer = new Vector();
		for (int i = 0; i < size(); i++)
			newcontainer.add(((FrameDataHolder)get(i)).wrapped.clone());
		return new CloneableList(newcontainer, readOnly);
	}

	@Override
	public final int size() {
		return super.size();
	}
}
