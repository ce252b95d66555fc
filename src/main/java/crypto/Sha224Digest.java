/*
 * Selects the "SHA224" algorithm in HmacBase; the no-argument form passes a null key.
 */
package crypto;

public final class Sha224Digest extends HmacBase {
   public Sha224Digest() throws ConnectionException {
      this((byte[])null);
   }

   public Sha224Digest(byte[] key) throws ConnectionException {
      super("SHA224", key);
   }
}
