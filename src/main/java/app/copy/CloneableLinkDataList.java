package app.copy;

import crypto.ReadOnlyList;
import crypto.RssItem;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Stores LinkDataHolder objects; wrap and unwrap convert between them and RssItem.
 */
public final class CloneableLinkDataList extends ReadOnlyList implements Cloneable
{
	/*
	 * This constructs from a Vector (or any List), and a read-only flag.
	 */
	private CloneableLinkDataList(final List vector, final boolean b) {
		super(vector, b);
	}

	/*
	 * This converts a LinkDataHolder back into a RssItem.
	 */
	@Override
	protected final Object wrap(final Object o) {
		// Hands out the holder's own instance, not a copy, so edits reach the stored element.
		return ((LinkDataHolder) o).wrapped;
	}

	/*
	 * This inserts clones of all the elements of a Collection at a given index location.
	 * It will test the target list for being read-only, throwing
	 * UnsupportedOperationException if that is the case. If an element cannot be cloned,
	 * the following element of the Collection is inserted uncloned one position further
	 * on instead. The return value is "true" if the source container possesses at least
	 * one element; else, "false".
	 */
	@Override
	public final boolean addAll(int index, final Collection collection) {
		if (readOnly) throw new UnsupportedOperationException(
				"Operation prohibited: list is read-only.");
		final Iterator iterator = collection.iterator();
		// Read before the loop consumes anything, so the result reflects whether the collection
		// started non-empty.
		final boolean b = iterator.hasNext();
		while (iterator.hasNext()) {
			try {
				/* The clone() used here declares no exception; this keeps the handler valid. */
				if (false) throw new CloneNotSupportedException();
				// Each element must be a LinkDataHolder, else ClassCastException; the
				// post-increment keeps source order.
				add(index++, (LinkDataHolder) ((LinkDataHolder) iterator.next()).clone());
				continue;
			} catch (final CloneNotSupportedException e) {
			}
			add(index++, iterator.next());
		}
		return b;
	}

	/*
	 * This appends clones of all the elements of a Collection at the end of this list, as
	 * described above.
	 */
	@Override
	public final boolean addAll(final Collection collection) {
		return addAll(size(), collection);
	}

	/*
	 * This converts a RssItem into a LinkDataHolder.
	 */
	@Override
	protected final Object unwrap(final Object o) {
		// Shares the given instance; no copy is made here.
		return new LinkDataHolder((RssItem) o);
	}

	/*
	 * This creates a new list holding clones of the wrapped elements, keeping the
	 * read-only flag.
	 */
	@Override
	public final Object clone() {
		final Vector vector = new Vector();
		// Neither this nor the element clone declares a checked exception, so callers need no
		// handler.
		for (int n = 0; n < size(); n++) vector.add(((LinkDataHolder) get(n)).wrapped
				.clone());
		return new CloneableLinkDataList(vector, readOnly);
	}

	@Override
	public final int size() {
		return super.size();
	}
}
