/*
 * Each update goes straight to the JDK digest. finish keeps the 16-byte result in buffer and
 * returns it, and since MessageDigest.digest() also resets, the next message starts fresh.
 */
package crypto;

import java.security.MessageDigest;

/**
 * MD2 (RFC 1319), a 128-bit digest; the JDK's MessageDigest does the hashing.
 */
public final class Md2Digest extends HashBase {

    private final MessageDigest md = jdkDigest("MD2");

    public Md2Digest() {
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
