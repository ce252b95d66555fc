package crypto;

import java.util.Collection;
import java.util.Iterator;

/// <summary>A mapped collection accesses another collection while
/// transforming each object along the way.</summary>
abstract class MappedCollection implements Collection {
    private Collection backing = null;
    /// <summary>Whether this collection may not be modified.</summary>
    protected boolean readOnly = false;
    /// <summary>Converts a client object to its form in the backing collection.</summary>
    protected abstract Object wrap(Object obj);
    /// <summary>Converts an object of the backing collection to its client form.</summary>
    protected abstract Object unwrap(Object obj);
    /// <summary>When the collection may be modified, a valid object may be
    /// added to the collection.</summary>
    @Override
    public boolean add(Object o) {
        if(readOnly)
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        // A null element reaches the backing collection as null without calling wrap.
        return backing.add(wrapOrNull(o));
    }
    /// <summary>Not implemented; always throws.</summary>
    @Override
    public boolean addAll(Collection c) {
        throw new RuntimeException("AddAll is not yet implemented.");
    }
    /**
     * Null maps to null without calling unwrap.
     */
    protected final Object unwrapOrNull(Object obj) {
        if(obj == null)
            return null;
        return unwrap(obj);
    }
    /**
     * c is kept as the backing collection; changes made through this collection reach c.
     */
    public MappedCollection(Collection c, boolean ro) {
        backing = c;
        readOnly = ro;
    }
    @Override
    public void clear() {
        if(readOnly)
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        backing.clear();
    }
    @Override
    public boolean contains(Object obj) {
        return backing.contains(wrapOrNull(obj));
    }
    @Override
    public boolean containsAll(Collection c) {
        // An empty c returns true.
        for(Object o : c)
            if(!contains(o))
                return false;
        return true;
    }
    protected final Object wrapOrNull(Object obj) {
        if(obj == null)
            return null;
        return wrap(obj);
    }
    @Override
    public boolean isEmpty() {
        return backing.isEmpty();
    }
    @Override
    public Iterator iterator() {
        // Elements come back in client form through the owner's unwrap; readOnly is handed to the
        // iterator as well.
        return new MappedIterator(this, backing.iterator(), readOnly);
    }
    @Override
    public boolean remove(Object o) {
        if(readOnly)
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        return backing.remove(wrapOrNull(o));
    }
    @Override
    public boolean removeAll(Collection c) {
        if(readOnly)
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        boolean rem = false;
        // Removes element by element; true if at least one removal changed the collection.
        for(Object o : c)
            if(remove(o))
                rem = true;
        return rem;
    }
    @Override
    public boolean retainAll(Collection c) {
        if(readOnly)
            throw new UnsupportedOperationException("Operation prohibited: list is read-only.");
        boolean rem = false;
        // Iterate over a snapshot, since elements are removed along the way
        for(Object o : toArray())
            if(!c.contains(o))
                if(remove(o))
                    rem = true;
        return rem;
    }
    @Override
    public int size() {
        return backing.size();
    }
    /// <summary>Returns a new array containing all of the elements of this
    /// collection.</summary>
    @Override
    public Object[] toArray() {
        return toArray(new Object[size()]);
    }
    /// <summary>Returns an array containing all of the elements in this 
    /// collection, using the specified array when it is large enough.</summary>
    @Override
    public Object[] toArray(Object[] a) {
        // A too-small array is replaced by a plain Object[] of exact size, not one of a's runtime
        // type.
        if(a.length < this.size())
            a = new Object[size()];
        Iterator it = this.iterator();
        for(int i = 0; it.hasNext(); i++)
            a[i] = it.next();
        // Only one slot past the last element is nulled. With size 3 and length 5, a[3] becomes
        // null and a[4] keeps its old value.
        if(a.length > this.size())
            a[this.size()] = null;
        return a;
    }
}
