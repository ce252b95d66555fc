/*
 * Implements the IDEA cipher on 16-bit words: key expansion, multiplication and inversion modulo
 * 65537, and an in-place transform of one 8-byte block. Arithmetic is done in int and masked back
 * to 16 bits, because Java shorts are signed.
 */
package crypto;

public final class IdeaCipher2 extends Aes128Params {

    // Multiplicative inverse modulo 65537 (extended Euclid).
    static short invert(short x) {
        int t = 1;
        int divisor = x & 0xFFFF;
        int prev = 0;
        // The values 0 and 1 are returned as they are: 1 is its own inverse, and 0 stands for
        // 65536, which is -1 mod 65537 and so also its own inverse.
        if (divisor > 1) {
            int dividend = 65537;
            for (; ; ) {
                int rem = dividend % divisor;
                int q = dividend / divisor;
                if (rem == 0) {
                    // Example: for x = 3 the loop yields t = 21846, and 3 × 21846 = 65538 ≡ 1. A
                    // negative t is shifted up by 65537 first.
                    return (short) ((t < 0 ? t + 65537 : t) & 0xFFFF);
                }
                dividend = divisor;
                divisor = rem;
                int tmp = t;
                t = prev - q * t;
                prev = tmp;
            }
        }
        return x;
    }

    // Multiplication modulo 65537, where 0 stands for 65536.
    private static short multiply(short x, short y) {
        // Subtracting 1 turns the stored 0 into 0xFFFF, so m + 1 = 65536, as the 0-means-65536
        // rule requires.
        short m = (short) ((x & 0xFFFF) - 1 & 0xFFFF);
        short n = (short) ((y & 0xFFFF) - 1 & 0xFFFF);
        // This computes (m + 1)(n + 1). For 65536 × 65536 it wraps to 0 in int, and the next steps
        // still return 1.
        int product = (m & 0xFFFF) + (m & 0xFFFF) * (n & 0xFFFF) + (n & 0xFFFF) + 1;
        short low = (short) (product & 0xFFFF);
        short high = (short) (product >>> 16 & 0xFFFF);
        // This takes the low half minus the high half, plus 1 when the low half is not larger.
        // Example: 2 × 3 gives product 6, low 6, high 0, result 6.
        return (short) (((low & 0xFFFF) <= (high & 0xFFFF) ? 1 : 0)
                + ((low & 0xFFFF) - (high & 0xFFFF)) & 0xFFFF);
    }

    private static short readWord(byte[] bytes, int offset) {
        // The byte is sign-extended by the shift, so the mask keeps only the 16 bits being read.
        short x = (short) (0xFFFF & (bytes[offset++] << 8));
        return (short) (x | (bytes[offset] & 0xFF));
    }

    private static void writeWord(short val, byte[] bytes, int offset) {
        bytes[offset++] = (byte) ((val) >>> 8);
        bytes[offset] = (byte) (val);
    }

    static void expandKey(byte[] key, short[] e_key) {
        int keyLength = e_key.length;
        // The first key.length / 2 words are read big-endian from the key. Each later word joins
        // the low bits of one earlier word (shifted left 9) with the high bits of another (shifted
        // right 7).
        int shift = key.length / 2;
        for (int i = 0; i < keyLength; i++) {
            if (i < shift) {
                e_key[i] = readWord(key, i * 2);
            } else {

                // Example: at i = 8 the indices are 1 and 2, giving (k1 << 9 | k2 >>> 7) & 0xFFFF.
                e_key[i] = (short) (((e_key[(i + 1) % 8 != 0
                        ? i - 7 : i - 15] & 0xFFFF) << 9 | (e_key[(i + 2) % 8 < 2 ? i - 14 : i - 6] & 0xFFFF) >>> 7) & 0xFFFF);
            }
        }
    }

    /**
     * Transforms the first 8 bytes of in, in place. It uses 6 key words in each of 8 rounds plus 4
     * at the end, so key needs at least 52 entries.
     */
    static void cipherBlock(byte[] in, short[] key) {
        int off = 0;
        short x1 = readWord(in, off);
        off += 2;
        short x2 = readWord(in, off);
        off += 2;
        short x3 = readWord(in, off);
        off += 2;
        short x4 = readWord(in, off);

        int round = 8;
        int kp = 0;
        short t1, t2, a;

        do {
            x1 = multiply(x1, key[kp++]);
            x2 += key[kp++];
            x3 += key[kp++];
            x4 = multiply(x4, key[kp++]);

            t1 = (short) (x1 ^ x3);
            t1 = multiply(t1, key[kp++]);
            t2 = (short) (x2 ^ x4);
            t2 += t1;
            t2 = multiply(t2, key[kp++]);
            t1 += t2;

            x1 ^= t2;
            x4 ^= t1;

            // The two middle words are swapped between rounds.
            a = (short) (x2 ^ t1);
            x2 = (short) (x3 ^ t2);
            x3 = a;
        } while (--round > 0);

        x1 = multiply(x1, key[kp++]);
        x3 += key[kp++];
        x2 += key[kp++];

        x4 = multiply(x4, key[kp]);

        off = 0;
        // The result is written as x1, x3, x2, x4, which reverses the final middle swap.
        writeWord(x1, in, off);
        off += 2;
        writeWord(x3, in, off);
        off += 2;
        writeWord(x2, in, off);
        off += 2;
        writeWord(x4, in, off);
    }
}
