package crypto;

/**
 * Runs an RC4-style keystream over 8-byte blocks inside the CTS mode base. The state comes from
 * the first constructor argument.
 */
final class KeyedBlockEngine extends CtsModeCipher {

    private int[] keySchedule;
    private int[] workspace;

    KeyedBlockEngine(byte[] iv, byte[] coef, int profile, int encryptType) {
        super(coef, 8, 8, profile, encryptType);
        keySchedule = Rc4Cipher.initState(iv);
        // The same two-int workspace starts at zero and is handed to every crypt call, together
        // with the key schedule.
        workspace = new int[2];
        workspace[1] = 0;
        workspace[0] = 0;

        usingFinal = true;
        initialized = true;
        finalized = true;
    }

    @Override
    protected final void processBlock() {
        Rc4Cipher.crypt(blockBuffer, keySchedule, workspace);
    }
}
