/*
 * Holds one NamedBytes given at construction and has no default constructor; clone wraps the
 * result of the value's own clone in a new holder.
 */
package app.copy;

import crypto.NamedBytes;

public final class CloneHolderW implements Cloneable {

   NamedBytes value;

   CloneHolderW(NamedBytes value) {
      super();
      this.value = value;
   }

   @Override
   public final Object clone() throws CloneNotSupportedException {
      NamedBytes ClonedValue = (NamedBytes) this.value.clone();
      CloneHolderW result = new CloneHolderW(ClonedValue);
      return result;
   }
}
