/*
 * Boxes one ConfigNode; the public constructor makes a new node, and clone wraps a copy of the
 * node in a new holder.
 */
package app.copy;

import crypto.ConfigNode;

public final class CnHolder implements Cloneable {
    ConfigNode value = null;

    public CnHolder() {
        this.value = new ConfigNode();
    }

    CnHolder(ConfigNode node) {
        this.value = node;
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        return new CnHolder((ConfigNode)this.value.clone());
    }
}
