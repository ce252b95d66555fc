/*
 * Bytes pass straight to Bouncy Castle's MD4. finish gives doFinal a new 16-byte array, keeps it
 * in buffer and returns it, and doFinal resets the engine, so the next message starts fresh.
 */
package crypto;

import org.bouncycastle.crypto.digests.MD4Digest;

/**
 * MD4 (RFC 1320), a 128-bit digest used by NTLM. The JDK offers no MD4, so Bouncy Castle's does the
 * hashing.
 */
public final class Md4Digest extends HashBase {

    private final MD4Digest md = new MD4Digest();

    public Md4Digest() {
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
        buffer = new byte[16];
        md.doFinal(buffer, 0);
        return buffer;
    }
}
