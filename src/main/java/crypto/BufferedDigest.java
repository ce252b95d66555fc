/*
 * Buffers packet bytes through a LongCodec, optionally seeded with a whole byte array.
 */
package crypto;

final class BufferedDigest extends PacketBuffer {

    BufferedDigest() {
    }

    BufferedDigest(byte[] src) {
        // A null src fails here on src.length before anything is written.
        this(src, src.length);
    }

    private BufferedDigest(byte[] src, int length) {
        this();
        writeBytesLimit(src, length);
    }

    @Override
    protected final BitCodec createCodec() {
        return new LongCodec();
    }
}
