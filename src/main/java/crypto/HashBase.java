/*
 * Base for digests used as pass-through codecs. Bytes fed through process or transform update the
 * hash and are copied out unchanged, and finish produces the digest that getResult then returns.
 */
package crypto;

import java.io.IOException;
import java.io.InputStream;

abstract class HashBase implements Codec {

    protected int bitLength;
    protected byte[] buffer;
    protected int pos;

    protected HashBase() {
        bitLength = 0;
        buffer = new byte[0];
        pos = 0;
    }


    /**
     * Names must match exactly, so "sha1" or "SHA-1" throw ConnectionException.
     */
    public static HashBase getInstance(String alg) throws ConnectionException {
        if (alg.equals("SHA1")) {
            return new Sha1Digest();
        }
        if (alg.equals("MD5")) {
            return new Md5Digest();
        }
        if (alg.equals("SHA-256")) {
            return new Sha256Digest2();
        }

        throw new ConnectionException("Hash algorithm " + alg + " is"
            + " not supported.");
    }

    /**
     * The JDK's digest of that name, for the digests that hand their work on to it.
     */
    static java.security.MessageDigest jdkDigest(String name) {
        try {
            return java.security.MessageDigest.getInstance(name);
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new CryptoException(e);
        }
    }

    @Override
    public final int process(byte[] buf, int bufOff, int len,
                             byte[] out, int outOff) throws ConnectionException {
        // The data is hashed first and then copied unchanged, so this codec never alters the bytes
        // passing through it.
        update(buf, bufOff, len);
        System.arraycopy(buf, bufOff, out, outOff, len);
        return len;
    }

    public abstract void reset() throws ConnectionException;


    protected abstract void update(byte[] buf, int off, int len)
        throws ConnectionException;


    public final byte[] digestStream(InputStream stream)
        throws ConnectionException, IOException {
        // Starts from a fresh state, then hashes 32 KiB chunks until read returns 0 or -1.
        reset();
        byte[] buf = new byte[0x8000];
        for (; ; ) {
            int len = stream.read(buf, 0, buf.length);
            if (len <= 0) {
                break;
            }
            update(buf, 0, len);
        }
        buffer = finish();
        // Callers get a copy, while getResult keeps returning the stored array itself.
        return (byte[]) buffer.clone();
    }


    @Override
    public final byte[] transform(byte[] src, int outlen)
        throws ConnectionException {
        // Unlike digest, this does not reset first, so it completes whatever has already been fed
        // through process.
        update(src, 0, outlen);
        buffer = finish();
        byte[] dest = new byte[outlen];
        System.arraycopy(src, 0, dest, 0, outlen);
        return dest;
    }

    protected abstract byte[] finish() throws ConnectionException;

    public final byte[] digest(byte[] data) throws ConnectionException {
        return digest(data, data.length);
    }

    public final byte[] digest(byte[] data, int length) throws ConnectionException {
        // Each call starts from reset, so earlier updates do not carry over.
        reset();
        update(data, 0, length);
        buffer = finish();
        return (byte[]) buffer.clone();
    }

    public final int getBitLength() {
        return bitLength;
    }

    public final byte[] getResult() {
        return buffer;
    }

}
