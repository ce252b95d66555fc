/*
 * Delegates encoding and decoding to a held RdnSequence, copying its completion flag.
 */
package crypto;

final class CipherStage extends AsnValue {
    RdnSequence delegate = new RdnSequence();

    @Override
    public final void encodeValue(DerStream enc) {
        delegate.encodeValue(enc);
    }

    @Override
    public final int decodeAt(byte[] buf, int ofs) {
        // Once complete, decodeAt returns ofs unchanged.
        if(!complete) {
            ofs = delegate.decodeAt(buf, ofs);
            complete = delegate.complete;
        }
        return ofs;
    }
}
