/*
 * Wraps a single DataRecord: the no-argument constructor makes a fresh one, the other keeps the
 * caller's reference, and clone returns a new wrapper around a clone.
 */
package app.copy;

import crypto.DataRecord;

/**
 * Provides a cloneable object wrapper for a <i>DataRecord</i> value.
 */
public final class DataRecordWrapper implements Cloneable
 {
 DataRecord value = null;

 public DataRecordWrapper()
  {
  value = new DataRecord();
  }

 DataRecordWrapper(DataRecord content)
  {
  value = content;
  }

 @Override
 public final Object clone()
   throws CloneNotSupportedException
  {
  DataRecordWrapper wrapper = new DataRecordWrapper((DataRecord)value.clone());
  return(wrapper);
  }
 }
