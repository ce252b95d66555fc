/*
 * Holds one NameValuePair2, which DeepCopyLList reads directly; clone calls the held value's clone
 * and wraps that result in a new holder instead of sharing the original.
 */
package app.copy;

import crypto.NameValuePair2;

public final class CloneHolderL implements Cloneable {

   NameValuePair2 value;

   public CloneHolderL() {
      super();
      this.value = new NameValuePair2();
   }

   CloneHolderL(NameValuePair2 value) {
      super();
      this.value = value;
   }

   @Override
   public final Object clone() throws CloneNotSupportedException {
      NameValuePair2 ClonedNVP = (NameValuePair2) this.value.clone();
      CloneHolderL result = new CloneHolderL(ClonedNVP);
      return result;
   }
}
