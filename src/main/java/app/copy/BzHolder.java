/*
 * Boxes one DavProperty; the public constructor starts with a new property, and clone copies the
 * property instead of sharing it.
 */
package app.copy;

import crypto.DavProperty;

public final class BzHolder implements Cloneable
{
    DavProperty value = null;

    public BzHolder() {
        this.value = new DavProperty();
    }

    BzHolder(DavProperty value) {
        this.value = value;
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        return new BzHolder((DavProperty)this.value.clone());
    }
}
