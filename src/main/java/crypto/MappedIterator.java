/*
 * Iterates a MappedCollection's backing iterator, passing each element through the owner's unwrap
 * before clients see it.
 */
package crypto;

import java.util.Iterator;

final class MappedIterator extends TransformingIterator {
    final MappedCollection owner;
    MappedIterator(MappedCollection owner, Iterator baseIterator, boolean readOnly) {
        super(baseIterator, readOnly);
        this.owner = owner;
    }
    @Override
    public final Object transform(Object basado) {
        return owner.unwrap(basado);
    }
}
