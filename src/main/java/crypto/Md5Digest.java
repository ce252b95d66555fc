/*
 * Each update goes straight to the JDK digest. finish keeps the 16-byte result in buffer and
 * returns it, and since MessageDigest.digest() also resets, the next message starts fresh.
 */
package crypto;

import java.security.MessageDigest;

/**
 * MD5 (RFC 1321), a 128-bit digest; the JDK's MessageDigest does the hashing.
 */
public final class Md5Digest extends HashBase {

    private final MessageDigest md = jdkDigest("MD5");

    public Md5Digest() {
        bitLength = 128;
    }

    @Override
    public final void reset() {
        md.reset();
    }

    @Override
    protected final void update(byte[] data, int offset, int length) {
        md.update(data, offset, length);
    }

    @Override
    protected final byte[] finish() {
        buffer = md.digest();
        return buffer;
    }
}
