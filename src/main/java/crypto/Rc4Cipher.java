/*
 * Implements RC4. initState runs the key schedule over a 256-entry permutation, and crypt XORs
 * data in place with the keystream. The caller owns the state and the two indices, which crypt
 * saves back, so successive calls continue one keystream; standard RC4 starts both indices at 0.
 */
package crypto;

public final class Rc4Cipher extends CipherSpec4 {
   static void crypt(byte[] data, int[] state, int[] indices) {
      int i = indices[0];
      int j = indices[1];

      for(int pos = 0; pos < data.length; ++pos) {
         i = i + 1 & 255;
         j = j + state[i] & 255;
         int swap = state[i];
         state[i] = state[j];
         state[j] = swap;
         data[pos] = (byte)((data[pos] ^ state[state[i] + state[j] & 255]) & 255);
      }

      indices[0] = i;
      indices[1] = j;
   }

   static int[] initState(byte[] key) {
      int[] state = new int[256];

      int j;
      for(j = 0; j < 256; ++j) {
         state[j] = j;
      }

      j = 0;

      for(int i = 0; i < 256; ++i) {
         // Adding a signed key byte and then masking with 255 still gives the right value mod 256;
         // the key repeats through i % key.length, which throws ArithmeticException for an empty
         // key.
         j = j + state[i] + key[i % key.length] & 255;
         int swap = state[i];
         state[i] = state[j];
         state[j] = swap;
      }

      return state;
   }
}
