/*
 * Opens files for rewriting and supplies socket buffer settings through the platform socket
 * factory.
 */
package crypto;

import java.io.RandomAccessFile;

public final class DefaultIoConfig extends PlatformSocketFactory implements IoConfig {

    @Override
    public final RandomAccessFile openTruncated(String path) {
        try {
            // Opening in "rw" creates a missing file; seeking to 0 and setting the length to 0
            // then discards any old content.
            RandomAccessFile raf = new RandomAccessFile(path, "rw");
            raf.seek(0);
            raf.setLength(0);
            return raf;
        } catch (Throwable t) {
            // The original exception, such as an IOException, escapes unchanged rather than
            // wrapped.
            throw sneakyThrow(t);
        }
    }

    // Rethrows any exception unchanged without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
