package crypto;

/**
 * Reads and writes a long over a byte range through PemCodec.
 */
final class LongBytesAccessor extends BitCodec {
    @Override
    public final long decodeLong(byte toks[], int start, int len) {
        return PemCodec.readLongBytes(toks, start, len);
    }

    @Override
    public final void encodeLong(long num, byte toks[], int start, int len) {
        PemCodec.writeLongBytes(num, toks, start, len);
    }
}
