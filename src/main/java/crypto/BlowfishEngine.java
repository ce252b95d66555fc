/*
 * Runs Blowfish over 8-byte blocks inside the CTS mode base. The constructor expands the key into
 * the P-array and S-boxes, and cipherBlock transforms blockBuffer in place.
 */
package crypto;

final class BlowfishEngine extends CtsCipherMode {

    private int[] pArray;
    private int[] sBox0;
    private int[] sBox1;
    private int[] sBox2;
    private int[] sBox3;

    BlowfishEngine(byte[] iv, byte[] profile, int floatingSignificand, int expArgs) {
        super(profile, 8, 8, floatingSignificand, expArgs);
        pArray = new int[18];
        sBox0 = new int[256];
        sBox1 = new int[256];
        sBox2 = new int[256];
        sBox3 = new int[256];

        // The first constructor argument is the key expanded into the 18 P-entries and four
        // 256-entry S-boxes, so all five arrays must be allocated before this call.
        BlowfishCore.expandKey(iv, pArray, sBox0, sBox1, sBox2, sBox3);

        initialized = true;
        finalized = true;
    }

    @Override
    protected final void cipherBlock() {
        // Modes 3 and 4 encrypt; every other mode value decrypts with the same tables.
        if (mode == 4 || mode == 3) {
            BlowfishCore.encryptBlock(blockBuffer, pArray, sBox0, sBox1, sBox2, sBox3);
        } else {
            BlowfishCore.decryptBlock(blockBuffer, pArray, sBox0, sBox1, sBox2, sBox3);
        }
    }
}
