/*
 * Runs the ByteWordPacker block cipher three times over one 8-byte block. Encryption runs encipher
 * with key1, decipher with key2 and encipher with key3. Decryption runs the inverse steps in
 * reverse order, so with the same three keys it restores the original block. Only the first 8
 * bytes of the array are read and overwritten.
 */
package crypto;

public final class Kernel64Cipher extends CipherSpec {
   // Three passes with alternating direction over one 8-byte block, in place.
   static void encrypt(byte[] block, int[] key1, int[] key2, int[] key3) {
      int[] words = new int[2];
      int pos = 0;

      int index;
      for(index = 0; index < 2; ++index) {
         // Four bytes form one little-endian word, so bytes 01 02 03 04 give 0x04030201; the masks
         // strip the sign extension that Java applies to each byte before shifting.
         words[index] = block[pos++] & 255 | (block[pos++] << 8) & '\uff00' | (block[pos++] << 16) & 16711680 | (block[pos++] << 24) & -16777216;
      }

      ByteWordPacker.encipher(words, key1);
      ByteWordPacker.decipher(words, key2);
      ByteWordPacker.encipher(words, key3);
      pos = 0;

      for(index = 0; index < 2; ++index) {
         block[pos++] = (byte)words[index];
         block[pos++] = (byte)(words[index] >>> 8);
         block[pos++] = (byte)(words[index] >>> 16);
         block[pos++] = (byte)(words[index] >>> 24);
      }

   }

   static void decrypt(byte[] block, int[] key1, int[] key2, int[] key3) {
      int[] words = new int[2];
      int pos = 0;

      int index;
      for(index = 0; index < 2; ++index) {
         words[index] = block[pos++] & 255 | (block[pos++] << 8) & '\uff00' | (block[pos++] << 16) & 16711680 | (block[pos++] << 24) & -16777216;
      }

      // Starts with key3 and ends with key1, undoing encrypt's last pass first.
      ByteWordPacker.decipher(words, key3);
      ByteWordPacker.encipher(words, key2);
      ByteWordPacker.decipher(words, key1);
      pos = 0;

      for(index = 0; index < 2; ++index) {
         block[pos++] = (byte)words[index];
         block[pos++] = (byte)(words[index] >>> 8);
         block[pos++] = (byte)(words[index] >>> 16);
         block[pos++] = (byte)(words[index] >>> 24);
      }

   }
}
