package crypto;

/**
 * Reads and writes a long over a byte range through Base64Codec.
 */
final class LongBytesAccessor extends BitCodec {
    @Override
    public final long decodeLong(byte toks[], int start, int len) {
        return Base64Codec.readLongBytes(toks, start, len);
    }

    @Override
    public final void encodeLong(long num, byte toks[], int start, int len) {
        Base64Codec.writeLongBytes(num, toks, start, len);
    }
}
