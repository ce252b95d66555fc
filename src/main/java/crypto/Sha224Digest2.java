/*
 * A SHA-256 engine with a 224-bit output length and its own eight starting state words.
 */
package crypto;

public final class Sha224Digest2 extends Sha256Digest2 {

    public Sha224Digest2() {
        bitLength = 224;

        try {
            // This reset runs after the parent constructor, so the state words below are the ones
            // in effect.
            reset();
        } catch (Exception e) {
        }
    }

    @Override
    public final void reset() {
        // The parent reset runs first, then all eight state words are overwritten.
        super.reset();
        hashState[0] = -1056596264;
        hashState[1] = 914150663;
        hashState[2] = 812702999;
        hashState[3] = -150054599;
        hashState[4] = -4191439;
        hashState[5] = 1750603025;
        hashState[6] = 1694076839;
        hashState[7] = -1090891868;
    }

    @Override
    public final Object clone() {
        // A new instance starts from these starting words; copyTo then gets the chance to transfer
        // this object's state.
        Sha224Digest2 d = new Sha224Digest2();
        copyTo(d);

        return d;
    }
}
