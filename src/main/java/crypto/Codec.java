package crypto;

/**
 * A transform over byte blocks: ciphers encrypt or decrypt, digests hash while passing data through.
 */
public interface Codec {

    /** Transforms len bytes of in from inOff into out at outOff; returns the bytes written. */
    int process(byte[] in, int inOff, int len, byte[] out, int outOff) throws ConnectionException;

    /** Transforms the first len bytes of src as the final block and returns the result. */
    byte[] transform(byte[] src, int len) throws ConnectionException;
}
