/*
 * Boxes one SettingsRecord so it can be copied; clone gives the new holder its own copy of the
 * record, not a shared reference.
 */
package app.copy;

import crypto.SettingsRecord;

public final class ArHolder implements Cloneable {
    SettingsRecord value = null;

    public ArHolder() {
        this.value = new SettingsRecord();
    }

    ArHolder(SettingsRecord value) {
        this.value = value;
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        return new ArHolder((SettingsRecord)this.value.clone());
    }
}
