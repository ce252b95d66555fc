package crypto;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class StreamHolder
extends ProgressTracker {
    String fileName = "";
    String fileDate = "";
    OutputStream output = null;
    boolean ownsOutput = false;
    InputStream input = null;
    boolean closeInput = false;
    long transferred = 0L;
    String sid = "";
    String iqId = "";
    int sequence = 0;
    int stage = 0;
    boolean opened = false;

    StreamHolder() {
        this.stage = 1;
    }

    /**
     * Streams not flagged for closing are closed only when forced. An exception while closing
     * output leaves input unclosed.
     */
    public final void closeStreams(boolean bl) throws IOException {
        if (this.output != null && (this.ownsOutput || bl)) {
            this.output.close();
        }
        if (this.input != null && (this.closeInput || bl)) {
            this.input.close();
        }
    }
}
