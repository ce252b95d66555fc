/*
 * Holds DavProperty values in a ReadOnlyList and exchanges them with callers as BzHolder boxes.
 * unwrap puts a property in a new holder by reference, and wrap takes it back out. addAll inserts
 * copies rather than the caller's own holders, and clone yields a separate list of copied
 * properties with the same read-only flag.
 */
package app.copy;

import crypto.DavProperty;
import crypto.ReadOnlyList;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public final class BzList extends ReadOnlyList implements Cloneable {
    private BzList(List list, boolean isReadOnly) {
        super(list, isReadOnly);
    }

    @Override
    protected final Object wrap(Object obj) {
        BzHolder holder = (BzHolder)obj;

        return holder.value;
    }

    @Override
    public final boolean addAll(int index, Collection collection) {
        if(super.readOnly)
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");

        Iterator it = collection.iterator();
        boolean result = it.hasNext();
        while(it.hasNext()) {
            int next = index + 1;
            try {
                // Each holder is cloned before insertion, and the index then moves on by one, so
                // addAll(2, [a, b]) puts a copy of a at 2 and a copy of b at 3.
                add(index, (BzHolder)((BzHolder)it.next()).clone());
                index = next;
            }catch(CloneNotSupportedException cloneException) {
                // the next element is added uncloned, one position further on
                index = next + 1;
                add(next, it.next());
            }
        }

        return result;
    }

    @Override
    public final boolean addAll(Collection collection) {
        // Appends by inserting at size().
        return addAll(size(), collection);
    }

    @Override
    protected final Object unwrap(Object obj) {
        DavProperty property = (DavProperty)obj;
        return new BzHolder(property);
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        int length = size();
        Vector values = new Vector();
        for(int i = 0; i < length; i++)
            values.add(((BzHolder)get(i)).value.clone());

        return new BzList(values, super.readOnly);
    }

    @Override
    public final int size() {
        return super.size();
    }
}
