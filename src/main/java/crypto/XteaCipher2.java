/*
 * Implements XXTEA (Corrected Block TEA) encryption in place over a byte array read as big-endian
 * 32-bit words. loadKey reads the 128-bit key as four big-endian words. Bytes past the last whole
 * word are left untouched.
 */
package crypto;

public final class XteaCipher2 extends CipherSpec3 {

  static int readInt(byte[] pk, int position) {
    // The first byte is left signed; the three later 8-bit shifts push its sign-extension bits out
    // of the int.
    int n = pk[position];
    n <<= 8;
    n |= pk[position + 1] & 255;
    n <<= 8;
    n |= pk[position + 2] & 255;
    n <<= 8;
    n |= pk[position + 3] & 255;
    return n;
  }
  static void writeInt(int x, byte[] pk, int position) {
    pk[position] = (byte)(x >>> 24);
    pk[position + 1] = (byte)(x >>> 16);
    pk[position + 2] = (byte)(x >>> 8);
    pk[position + 3] = (byte)(x);
  }
  static void loadKey(byte[] pk, int[] d) {
    for(int i = 0; i < 4; i++) {
      d[i] = readInt(pk, i * 4);
    }
  }
  static void encrypt(byte[] pk, int[] key) {
    // An 8-byte array gives n = 2 and rounds = 52 / 2 + 6 = 32. An array shorter than 4 bytes
    // gives n = 0, and the division throws ArithmeticException.
    final int n = pk.length >>> 2;
    int rounds = 52 / n + 6;
    int d[] = new int[n];
    for(int i = 0; i < d.length; i++) {
      d[i] = readInt(pk, i * 4);
    }
    int y, z, sum;
    z = d[n - 1];
    sum = 0;
    while(rounds > 0) {
      sum += 0x9E3779B9;
      // e takes bits 2-3 of sum, and (p & 3) ^ e picks which key word mixes into each word.
      final int e = (sum >>> 2) & 3;
      int p;
      for(p = 0; p < n - 1; p++) {
        y = d[p + 1];
        d[p] += ((z ^ key[(p & 3) ^ e]) + (y ^ sum)) ^ (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4)));
        z = d[p];
      }
      /* last word wraps around to the first */
      y = d[0];
      // After the loop p equals n - 1, so the key word is chosen for the last position.
      d[n - 1] += ((z ^ key[(p & 3) ^ e]) + (y ^ sum)) ^ (((z >>> 5) ^ (y << 2)) + ((y >>> 3) ^ (z << 4)));
      z = d[n - 1];
      rounds--;
    }
    for(int i = 0; i < n; i++) {
      writeInt(d[i], pk, i * 4);
    }
  }

}
