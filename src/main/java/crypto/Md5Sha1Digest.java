/*
 * Hashes input with MD5 and SHA-1 at once and joins the two results into one 36-byte value, MD5
 * first. The two sub-digests are created by reset and fed in parallel by update.
 */
package crypto;

public final class Md5Sha1Digest extends HashBase {

    private HashBase md5;
    private HashBase sha1;

    public Md5Sha1Digest() {
        // 288 bits is 16 MD5 bytes plus 20 SHA-1 bytes.
        bitLength = 288;

        try {
            // A failure while creating the sub-digests is swallowed here, so it surfaces only on
            // the first update.
            reset();
        } catch (Exception e) {
        }
    }

    @Override
    public final void reset() throws ConnectionException {
        md5 = new Md5Digest();
        sha1 = HashBase.getInstance("SHA1");
    }

    @Override
    protected final void update(byte[] src, int offset, int len)
        throws ConnectionException {
        if (src == null) throw new NullParameterException("data");
        // Passing src as both input and output copies each byte onto itself, so only the hash
        // state changes.
        md5.process(src, offset, len, src, offset);

        sha1.process(src, offset, len, src, offset);
    }

    @Override
    protected final byte[] finish() throws ConnectionException {
        byte[] dest, src0, e, d;
        dest = new byte[0];
        // An empty transform makes each sub-digest run finish on what it has already received.
        md5.transform(dest, dest.length);
        sha1.transform(dest, dest.length);


        src0 = CipherFactory.getKeyBytes(md5);
        e = CipherFactory.getKeyBytes(sha1);
        buffer = new byte[bitLength / 8];

        System.arraycopy(src0, 0, buffer, 0, src0.length);

        d = buffer;
        // SHA-1 bytes start right after the MD5 bytes, at offset 16.
        System.arraycopy(e, 0, d, src0.length, e.length);

        return buffer;
    }

}
