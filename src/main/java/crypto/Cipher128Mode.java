package crypto;

final class Cipher128Mode
extends CtsModeCipher {
    private int[] roundKeys;
    private byte[] iv;
    private int rounds;

    Cipher128Mode(byte[] byArray, byte[] byArray2, int n, int n2) {
        super(byArray2, 8, 8, n, n2);
        this.roundKeys = new int[16];
        this.iv = new byte[16];
        this.rounds = 16;
        // expandKey returns the round count, replacing the default 16. The cipher needs no further
        // setup after construction.
        this.rounds = KeyScheduler.expandKey(byArray, this.roundKeys, this.iv);
        this.initialized = true;
        this.finalized = true;
    }

    @Override
    protected final void processBlock() {
        KeyScheduler.encryptBlock(this.blockBuffer, this.roundKeys, this.iv, this.rounds);
    }
}
