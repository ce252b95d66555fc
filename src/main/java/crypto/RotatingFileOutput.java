/*
 * Counts the bytes in the open file and, in a numbered series, opens the next file just before a
 * byte that would pass maxSize. So no file exceeds maxSize, and a file that ends exactly at
 * maxSize gets no empty successor. openFile closes the previous file, builds the next name and
 * restarts the count. With no '?' in the path, or with maxSize zero or less, every byte goes to
 * one file.
 */
package crypto;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes one file or, when the path holds '?' and maxSize is set, a numbered series of files of at
 * most maxSize bytes each: the output twin of FileSequenceStream, with the same numbering.
 */
final class RotatingFileOutput extends OutputStream {
    private final String path;
    private final long maxSize;
    private final boolean overwrite;
    private final boolean numbered;
    private OutputStream stream;
    private long written = 0;
    private int fileIndex = 0;

    public RotatingFileOutput(String path, long maxSize, boolean overwrite) {
        this.path = path;
        this.maxSize = maxSize;
        this.overwrite = overwrite;
        // A '?' at index 0 does not count, so such a path names a single file.
        this.numbered = path.indexOf("?") > 0;
        this.openFile();
    }

    private void openFile() {
        this.closeStream();
        String file = this.path;
        if (this.numbered) {
            int n = this.path.indexOf("?");
            int n2 = 0;
            // Only the first run of '?' is the counter; any later '?' stays in the name as
            // written.
            for (int i = n; i < this.path.length() && this.path.charAt(i) == '?'; ++i) {
                ++n2;
            }
            file = "" + this.fileIndex;
            // For "log???.txt" with fileIndex 7 this gives "log007.txt". An index wider than the
            // run, such as 1234, is written in full as "log1234.txt".
            while (n2 > file.length()) {
                file = "0" + file;
            }
            file = this.path.substring(0, n) + file + this.path.substring(n + n2);
            ++this.fileIndex;
        }
        File f = new File(file);
        // Checked for every file of a series, so with overwrite off, a file left from an earlier
        // series stops rotation with error 8.
        if (!this.overwrite && f.exists()) {
            throw new CryptoException(8, "File \"" + file + "\" exists and Overwrite is set to false.");
        }
        // The absolute form gives even a bare file name a parent, the working directory, to
        // create.
        File parent = f.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try {
            this.stream = new BufferedOutputStream(new FileOutputStream(f));
        } catch (IOException e) {
            throw new CryptoException(3, "Cannot create file \"" + file + "\".");
        }
        this.written = 0;
    }

    private void closeStream() {
        try {
            if (this.stream != null) {
                this.stream.close();
            }
        } catch (IOException e) {
            throw new CryptoException(304, "Error closing file \"" + this.path + "\".");
        }
    }

    /** Number of files opened so far in a numbered series. */
    public final int getFileIndex() {
        return this.fileIndex;
    }

    @Override
    public final void write(int b) throws IOException {
        if (this.numbered && this.maxSize > 0 && this.written >= this.maxSize) {
            this.openFile();
        }
        this.stream.write(b);
        ++this.written;
    }

    @Override
    public final void write(byte[] b, int off, int len) throws IOException {
        while (len > 0) {
            if (this.numbered && this.maxSize > 0 && this.written >= this.maxSize) {
                this.openFile();
            }
            // Example: with maxSize 100, 90 bytes written and len 25, 10 bytes finish this file.
            // The next pass opens a new file and writes the other 15.
            int n = this.numbered && this.maxSize > 0 ? (int) Math.min(len, this.maxSize - this.written) : len;
            this.stream.write(b, off, n);
            this.written += n;
            off += n;
            len -= n;
        }
    }

    @Override
    public final void flush() throws IOException {
        this.stream.flush();
    }

    @Override
    public final void close() throws IOException {
        this.closeStream();
    }
}
