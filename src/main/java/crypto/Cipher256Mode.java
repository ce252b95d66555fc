package crypto;

final class Cipher256Mode
extends CtsModeCipher {
    private int[] roundKeys = new int[32];

    Cipher256Mode(byte[] byArray, byte[] byArray2, int n, int n2) {
        super(byArray2, 8, 8, n, n2);
        // Fills all 32 round-key words from the key, starting at offset 0.
        ByteWordPacker.expandKey(byArray, 0, this.roundKeys);
        this.initialized = true;
        this.finalized = true;
    }

    @Override
    protected final void processBlock() {
        ByteWordPacker.encryptBlock(this.blockBuffer, this.roundKeys);
    }
}
