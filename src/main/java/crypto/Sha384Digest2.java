/*
 * Configures Sha512Base for a 384-bit output. init resets the base state first and then sets the
 * eight 64-bit state words, so the base reset cannot overwrite them. The constructor ignores any
 * exception from init. clone builds a fresh instance and copies the current state into it with
 * copyTo.
 */
package crypto;

public final class Sha384Digest2 extends Sha512Base {
   public Sha384Digest2() {
      this.hashBits = 384;

      try {
         this.init();
      } catch (Exception ignored) {
         ;
      }

   }

   @Override
   public final void init() {
      super.init();
      this.state[0] = -3766243637369397544L;
      this.state[1] = 7105036623409894663L;
      this.state[2] = -7973340178411365097L;
      this.state[3] = 1526699215303891257L;
      this.state[4] = 7436329637833083697L;
      this.state[5] = -8163818279084223215L;
      this.state[6] = -2662702644619276377L;
      this.state[7] = 5167115440072839076L;
   }

   @Override
   public final Object clone() {
      Sha384Digest2 copy = new Sha384Digest2();
      this.copyTo(copy);
      return copy;
   }
}
