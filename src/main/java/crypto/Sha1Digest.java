/*
 * Computes a 160-bit SHA-1 digest incrementally. update fills a 64-byte block and compresses it
 * whenever it is full, keeping a 64-bit count of message bits in two ints. finish pads the
 * message, appends that count and writes the five chaining words big-endian. After finish the
 * digest is marked done, so repeated finish calls return the same bytes until reset. clone copies
 * the whole running state so that a partial hash can be continued separately.
 */
package crypto;

public final class Sha1Digest extends HashBase implements Cloneable {
	/**
	 * Instance initializers run before this body, so the arrays already exist when reset fills
	 * them.
	 */
	public Sha1Digest(){this.bitLength=160;try{reset();}catch(Exception e){}}
	private static final int [] roundConstants = {0x5A827999,0x6ED9EBA1,0x8F1BBCDC,0xCA62C1D6};
	/**
	 * Only the first five words serve as the chaining value.
	 */
	private int state[];
	private int bufferOffset;
	private byte buffer4[];
	/**
	 * High and low halves of the message length in bits; bitCountLow is treated as unsigned.
	 */
	private int bitCountHigh;
	private int bitCountLow;
	private boolean finished;
	private int w[];
    // processes one full 64-byte block held in buffer4
    private void sha1_process() {
        int a2,b2,c2,d2;
        // Loads the block as sixteen big-endian words; the masks remove sign extension from the
        // byte values.
        for (int bn=0; bn<16; bn++) {
            w[bn] = ((buffer4[(bn<<2)]<<24)&0xff000000);
            w[bn] |= ((buffer4[(bn<<2)+1]<<16)&0x00ff0000);
            w[bn] |= ((buffer4[(bn<<2)+2]<<8)&0x0000ff00);
            w[bn] |= (buffer4[(bn<<2)+3]&0x000000ff);
        }
        // Each further word is the XOR of four earlier ones, rotated left by one.
        for (int bn=16; bn<80; bn++) {
        	w[bn] = w[bn-3]^w[bn-8]^w[bn-14]^w[bn-16];
        	w[bn] = (w[bn]<<1)|(w[bn]>>>31);
        }
        a2 = state[0];
        b2 = state[1];
        c2 = state[2];
        d2 = state[3];
        int e2 = state[4];
        // The four 20-round stages differ only in function and constant: choose, parity, majority,
        // then parity again.
        for (int bn=0; bn<20; bn++){
            int t = ((a2<<5)|(a2>>>27))+((b2&c2)|(~b2&d2))+e2+w[bn]+roundConstants[0];
            e2 = d2;
            d2 = c2;
            c2 = (b2<<30)|(b2>>>2);
            b2 = a2;
            a2 = t;
        }
        for (int bn=20; bn<40; bn++){
            int t = ((a2<<5)|(a2>>>27))+(b2^c2^d2)+e2+w[bn]+roundConstants[1];
            e2 = d2;
            d2 = c2;
            c2 = (b2<<30)|(b2>>>2);
            b2 = a2;
            a2 = t;
        }
        for (int bn=40; bn<60; bn++){
            int t = ((a2<<5)|(a2>>>27))+((b2&c2)|(b2&d2)|(c2&d2))+e2+w[bn]+roundConstants[2];
            e2 = d2;
            d2 = c2;
            c2 = (b2<<30)|(b2>>>2);
            b2 = a2;
            a2 = t;
        }
        for (int bn=60; bn<80; bn++){
            int t = ((a2<<5)|(a2>>>27))+(b2^c2^d2)+e2+w[bn]+roundConstants[3];
            e2 = d2;
            d2 = c2;
            c2 = (b2<<30)|(b2>>>2);
            b2 = a2;
            a2 = t;
        }
        // Adds this block's result into the chaining value; setting bufferOffset to 0 lets update
        // refill from the start.
        state[0]+=a2;
        state[1]+=b2;
        state[2]+=c2;
        state[3]+=d2;
        state[4]+=e2;
        bufferOffset = 0;
    }
	@Override
	public final void reset(){
		bitCountLow = 0;bitCountHigh = 0;bufferOffset = 0;
		state[0] = 0x67452301;state[1] = 0xEFCDAB89;state[2] = 0x98BADCFE;state[3] = 0x10325476;state[4] = 0xC3D2E1F0;
		finished = false;
	}
	@Override
	protected final void update(byte [] input,int inputOffset,int len) {
		if (input==null){throw new NullParameterException("data");}
		int count = len;
		int buffOffset = inputOffset;
		while (count>0) {
			// Copies at most what fits in the current block, so long inputs are hashed one 64-byte
			// block at a time.
			int copyBytes = Math.min(count,64-bufferOffset);
			NetUtils.copyBytes(input,buffOffset,buffer4,bufferOffset,copyBytes);
			buffOffset+=copyBytes;
			count-=copyBytes;
			bufferOffset+=copyBytes;
			int val = bitCountLow + (copyBytes*8);
			// A negative low word that becomes non-negative has wrapped past 2^32, so the high
			// word is incremented; e.g. -256 plus 512 bits gives 256. If the high word itself
			// wraps to zero, hashing stops.
			if (bitCountLow<0){if (val>=0){
                bitCountHigh++; // overflow
                if (bitCountHigh==0){return;}
			}}
			bitCountLow = val;
			if (bufferOffset==64){sha1_process();}
		}
	}
	@Override
	protected final byte [] finish() {
		if (!finished) {
			// Above 55 bytes there is no room for 0x80 plus the 8-byte length. For 60 bytes: 0x80
			// goes at 60, zeros fill 61 to 63, the block is compressed, then bytes 0 to 55 are
			// zeroed.
			if (bufferOffset>55) {
				buffer4[bufferOffset++] = (byte)0x80;
				while (bufferOffset<64){buffer4[bufferOffset++]=0x00;}
				sha1_process();
				while (bufferOffset<56){buffer4[bufferOffset++]=0x00;}
			} else {
				buffer4[bufferOffset++] = (byte)0x80;
				while (bufferOffset<56){buffer4[bufferOffset++]=0x00;}
			}
			// Bit length stored big-endian in the last eight bytes.
			buffer4[56] = (byte)(bitCountHigh>>>24);
            buffer4[57] = (byte)(bitCountHigh>>>16);
            buffer4[58] = (byte)(bitCountHigh>>>8);
            buffer4[59] = (byte)(bitCountHigh);
            buffer4[60] = (byte)(bitCountLow>>>24);
            buffer4[61] = (byte)(bitCountLow>>>16);
            buffer4[62] = (byte)(bitCountLow>>>8);
            buffer4[63] = (byte)(bitCountLow);
            sha1_process();
            // Clears the block and counters; with finished set, a repeated call only re-serializes
            // state.
            for (int j=0; j<64; j++){buffer4[j]=0;}
            bitCountLow=0;
            bitCountHigh=0;
            finished = true;
		}
		buffer = new byte[20];
		// Byte v comes from word v/4, most significant first; v=5 gives bits 16 to 23 of state[1].
		for (int v=0; v<20; v++){buffer[v] = (byte)(state[v>>>2]>>>(3-(v&3))*8);}
		return buffer;
	}
    @Override
    public final Object clone() {
    	// The new instance has its own arrays, so copying values keeps the clone independent.
    	Sha1Digest f = new Sha1Digest();
    	for (int i=0; i<20;i++){f.state[i] = state[i];}
    	f.bufferOffset = bufferOffset;
    	for (int i=0; i<buffer4.length; i++){f.buffer4[i] = buffer4[i];}
    	f.bitCountHigh = bitCountHigh;
    	f.bitCountLow = bitCountLow;
    	f.finished = finished;
    	for (int i=0; i<w.length; i++){f.w[i] = w[i];}
        return f;
    }
{state=new int[20];bufferOffset=0;buffer4=new byte[64];bitCountHigh=0;bitCountLow=0;finished=false;w=new int[80];}
}
