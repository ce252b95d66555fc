/*
 * Wraps one PlainRecord, either fresh or the caller's reference, and clone returns a new wrapper
 * around a clone of that record.
 */
package app.copy;

import crypto.PlainRecord;

/**
 * Provides a cloneable object wrapper for a <i>PlainRecord</i> value.
 */
public final class PlainRecordWrapper implements Cloneable
 {
 PlainRecord value = null;

 public PlainRecordWrapper()
  {
  value = new PlainRecord();
  }

 PlainRecordWrapper(PlainRecord content)
  {
  value = content;
  }

 @Override
 public final Object clone()
   throws CloneNotSupportedException
  {
  PlainRecordWrapper wrapper = new PlainRecordWrapper((PlainRecord)value.clone());
  return(wrapper);
  }
 }
