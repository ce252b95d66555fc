/*
 * Converts between bytes and big-endian ints and loads four key words from 16 bytes. It then
 * transforms an 8-byte block in place over a caller-chosen number of rounds using those words.
 */
package crypto;

public final class XteaCipher extends AesCipherSpec {

    // Reads a big-endian int.
    static int readInt(byte[] src, int offset)
    {
        // Masking after each shift stops a negative byte's sign extension from spilling into
        // higher bits; for example, bytes 00 00 01 FF give 511.
        return (((src[offset] << 24) & 0xFF000000) | ((src[offset + 1] << 16) & 0x00FF0000)
                | ((src[offset + 2] << 8) & 0x0000FF00) | ((src[offset + 3]) & 0x000000FF));
    }

    // Writes a big-endian int.
    static void writeInt(int d, byte[] dst, int offset)
    {
        dst[offset] = (byte) (d >>> 24);
        dst[offset + 1] = (byte) (d >>> 16);
        dst[offset + 2] = (byte) (d >>> 8);
        dst[offset + 3] = (byte) d;
    }

    static void loadKey(byte[] keyBytes, int[] tmpState)
    {
        for (int i = 0; i < 4; i++) {
            tmpState[i] = readInt(keyBytes, i * 4);
        }
    }

    // Runs the given number of rounds over the 8-byte block in place.
    static void encryptBlock(byte[] temps, int[] keyMeta, int rounds)
    {

        int v0 = readInt(temps, 0);
        int v1 = readInt(temps, 4);
        int delta = 0x9E3779B9;
        int sum = 0;
        for (int i = 0; i < rounds; i++) {
            sum += delta;
            v0 += ((v1 << 4) + keyMeta[0]) ^ (v1 + sum) ^ ((v1 >>> 5) + keyMeta[1]);
            // v1 uses the v0 just updated above, so these two steps must stay in this order.
            v1 += ((v0 << 4) + keyMeta[2]) ^ (v0 + sum) ^ ((v0 >>> 5) + keyMeta[3]);
        }
        writeInt(v0, temps, 0);
        writeInt(v1, temps, 4);
    }
}
