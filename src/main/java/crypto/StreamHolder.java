package crypto;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class StreamHolder
extends ProgressTracker {
    String name = "";
    String password = "";
    OutputStream output = null;
    boolean closeOutput = false;
    InputStream input = null;
    boolean closeInput = false;
    long position = 0L;
    String prefix = "";
    String suffix = "";
    int index = 0;
    int mode = 0;
    boolean flag = false;

    StreamHolder() {
        this.mode = 1;
    }

    /**
     * Streams not flagged for closing are closed only when forced. An exception while closing
     * output leaves input unclosed.
     */
    public final void closeStreams(boolean bl) throws IOException {
        if (this.output != null && (this.closeOutput || bl)) {
            this.output.close();
        }
        if (this.input != null && (this.closeInput || bl)) {
            this.input.close();
        }
    }
}
