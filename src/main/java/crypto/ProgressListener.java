package crypto;

/**
 * Listener registered with MultiFormatCodec for encode/decode progress.
 */
public interface ProgressListener extends java.util.EventListener {
}
