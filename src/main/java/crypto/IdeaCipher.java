package crypto;

final class IdeaCipher extends CtsCipherMode {
	
	/**
	 * Key Schedule of 52 subkeys.
	 */
    private short[] subkeys = new short[52];

    /**
     * Internal IdeaCipher class, not for external direct consumption.
     * @param tkey The key
     * @param tiv The initialization vector
     * @param tmode A cipher mode.
     * @param tcsMode Ciphertext Stealing mode
     */
    IdeaCipher(byte[] tkey, byte[] tiv, int tmode, int tcsMode) {
        super(tiv, 8, 8, tmode, tcsMode);
        // Modes 3 and 4 use the schedule as expanded; every other mode uses the inverted schedule
        // built below.
        if(mode == 4 || mode == 3) {
            IdeaCipher2.expandKey(tkey, subkeys);
        }
        else {
            // Invert the key schedule.
            short[] Zj = subkeys; // destination of key schedule invert
            short[] Z = new short[52]; // semi-temporary key schedule storage

            IdeaCipher2.expandKey(tkey, Z); // perform key schedule expansion
            int i, m;
            // Last group gets the inverses of the first subkeys
            Zj[48] = IdeaCipher2.invert(Z[0]);
            // Additive inverse modulo 2^16, e.g. 1 becomes 0xFFFF.
            Zj[49] = (short)(-Z[1] & 0xffff);
            Zj[50] = (short)(-Z[2] & 0xffff);
            Zj[51] = IdeaCipher2.invert(Z[3]);
            // Group transposition loop
        
            for(i = 4, m = 42; m >= 0; m -= 6, i += 6) {
                Zj[m+4] = Z[i];
                Zj[m+5] = Z[i+1];
                Zj[ m ] = IdeaCipher2.invert(Z[i+2]);
                // In every group but the first, the two additive subkeys swap places.
                if (m > 0) {
                    Zj[m+2] = (short)(-Z[i+3] & 0xffff);
                    Zj[m+1] = (short)(-Z[i+4] & 0xffff);
                } else { // first group keeps the additive subkeys in order
                    Zj[ 1 ] = (short)(-Z[i+3] & 0xffff);
                    Zj[ 2 ] = (short)(-Z[i+4] & 0xffff);
                }
                Zj[m + 3] = IdeaCipher2.invert(Z[i+5]);
            } // for
        }
        this.initialized = true;
        this.finalized = true;
    } // end ctor

    /**
     * Processes the current block with the key schedule.
     */
    @Override
    protected final void cipherBlock() {
    	IdeaCipher2.cipherBlock(this.blockBuffer, this.subkeys);
    }
}
