/*
 * Boxes one DataRecord; the public constructor creates a new record, the package constructor keeps
 * the given reference, and clone copies the record.
 */
package app.copy;

import crypto.DataRecord;

public final class DataRecordHolder implements Cloneable
{
    DataRecord value = null;

    public DataRecordHolder() {
        this.value = new DataRecord();
    }

    DataRecordHolder(DataRecord value) {
        this.value = value;
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        return new DataRecordHolder((DataRecord)this.value.clone());
    }
}
