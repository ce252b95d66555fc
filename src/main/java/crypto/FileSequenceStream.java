package crypto;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads one file, or a numbered series of files when the path holds '?', as one continuous stream.
 */
final class FileSequenceStream
extends InputStream {
    private InputStream stream;
    private String path = "";
    private boolean numbered = false;
    private int fileIndex = 0;

    public FileSequenceStream(String string) {
        this.path = string;
        this.openFile(string);
    }

    private void openFile(String string) {
        try {
            if (this.stream != null) {
                this.stream.close();
            }
        } catch (IOException iOException) {
            throw new CryptoException(304, "Error closing file \"" + string + "\".");
        }
        String file = string;
        // a run of '?' in the path is replaced by the zero-padded file index
        if (string.indexOf("?") > 0) {
            this.numbered = true;
            int n = string.indexOf("?");
            int n2 = 0;
            for (int i2 = n; i2 < string.length() && string.charAt(i2) == '?'; ++i2) {
                ++n2;
            }
            file = "" + this.fileIndex;
            while (n2 > file.length()) {
                file = "0" + file;
            }
            file = string.substring(0, n) + file + string.substring(n + n2);
            ++this.fileIndex;
        }
        boolean bl = new File(file).exists();
        // Only a plain path is checked for existence, because a numbered path already has
        // fileIndex of at least 1 here.
        if (this.fileIndex == 0 && !bl) {
            throw new CryptoException(4, "File \"" + file + "\" does not exist.");
        }
        try {
            this.stream = new BufferedInputStream(new FileInputStream(file));
            return;
        } catch (IOException iOException) {
            // A numbered file that cannot be opened ends the series. If it is the first file, the
            // stream is empty.
            if (this.fileIndex > 0) {
                this.stream = null;
                this.numbered = false;
                --this.fileIndex;
                return;
            }
            throw new CryptoException(4, "Cannot open file \"" + file + "\" for reading.");
        }
    }

    public final int getFileIndex() {
        return this.fileIndex;
    }

    @Override
    public final int available() throws IOException {
        // When the current file in a series is exhausted, the next one is opened before the count
        // is reported.
        if (this.numbered && this.stream.available() == 0) {
            this.openFile(this.path);
        }
        if (this.stream == null) {
            return 0;
        }
        return this.stream.available();
    }

    @Override
    public final void close() throws IOException {
        if (this.stream != null) {
            this.stream.close();
        }
    }

    /**
     * mark, markSupported, reset and skip apply to the current file only.
     */
    @Override
    public final void mark(int n) {
        this.stream.mark(n);
    }

    @Override
    public final boolean markSupported() {
        return this.stream.markSupported();
    }

    @Override
    public final int read() throws IOException {
        if (this.numbered && this.available() == 0) {
            this.openFile(this.path);
        }
        if (this.stream == null) {
            return -1;
        }
        return this.stream.read();
    }

    @Override
    public final int read(byte[] byArray) throws IOException {
        return this.read(byArray, 0, byArray.length);
    }

    @Override
    public final int read(byte[] byArray, int n, int n2) throws IOException {
        int n3 = -1;
        if (byArray == null) {
            throw new NullPointerException();
        }
        if (n < 0 || n > byArray.length || n2 < 0 || n + n2 > byArray.length || n + n2 < 0) {
            throw new IndexOutOfBoundsException();
        }
        if (n2 == 0) {
            n3 = 0;
        } else {
            // Bytes are read one at a time through read(), so a single call can span file
            // boundaries.
            int n4 = this.read();
            if (n4 == -1) {
                return n3;
            }
            byArray[n] = (byte)n4;
            int n5 = 1;
            while (n5 < n2) {
                try {
                    n4 = this.read();
                    if (n4 == -1) return n5;
                    if (byArray != null) {
                        byArray[n + n5] = (byte)n4;
                    }
                    ++n5;
                } catch (IOException iOException) {
                    break;
                }
            }
            return n5;
        }
        return n3;
    }

    @Override
    public final void reset() throws IOException {
        this.stream.reset();
    }

    @Override
    public final long skip(long l) throws IOException {
        return this.stream.skip(l);
    }
}
