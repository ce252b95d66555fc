/*
 * Holds one KeyValueRecord in a package-visible field; the public constructor creates a new
 * record, the package one keeps the given reference, and clone wraps a clone of it.
 */
package app.copy;

import crypto.KeyValueRecord;

/**
 * Provides a cloneable object wrapper for a <i>KeyValueRecord</i> value.
 */
public final class KeyValueRecordWrapper implements Cloneable
 {
 KeyValueRecord value = null;

 public KeyValueRecordWrapper()
  {
  value = new KeyValueRecord();
  }

 KeyValueRecordWrapper(KeyValueRecord content)
  {
  value = content;
  }

 @Override
 public final Object clone()
   throws CloneNotSupportedException
  {
  KeyValueRecordWrapper wrapper = new KeyValueRecordWrapper((KeyValueRecord)value.clone());
  return(wrapper);
  }
 }
