/*
 * Holds one KeyAttributeSet in a package-visible field that DeepCopyNList reads; clone calls the
 * held set's clone and returns a new holder around that result.
 */
package app.copy;

import crypto.KeyAttributeSet;

public final class CloneHolderN implements Cloneable {

   KeyAttributeSet value;

   public CloneHolderN() {
      super();
      this.value = new KeyAttributeSet();
   }

   CloneHolderN(KeyAttributeSet value) {
      super();
      this.value = value;
   }

   @Override
   public final Object clone() throws CloneNotSupportedException {
      KeyAttributeSet ClonedNVP = (KeyAttributeSet) this.value.clone();
      CloneHolderN result = new CloneHolderN(ClonedNVP);
      return result;
   }
}
