/*
 * Wraps zlib streams for incremental compression and decompression. deflate keeps one output
 * stream across calls and returns only the bytes each call produces. inflate appends each chunk to
 * one growing input stream and drains whatever can be decompressed so far. Both sides keep stream
 * state between calls, so chunks must arrive in order; close ends both streams.
 */
package crypto;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

final class StreamCodec /* ZLibCompressor */ {

  private ByteArrayOutputStream cbs = null;
  private GrowableByteStream base64Is = null;
  private ZlibOutputStream cos = null;
  private ZlibInputStream zis = null;
  private int level = 4;

  public StreamCodec() {
  }

  /**
   * IOException is wrapped in CryptoException so callers need no checked handling.
   */
  private int readBlock(byte[] buf, int blocklen) {
    int ret;
    try {
      ret = zis.read(buf, 0, blocklen);
    }
    catch (IOException ex) {
      throw new CryptoException(ex);
    }
    return ret;
  }

  public final void close() {
    try {
      if(cos != null) {
        cos.close();
      }
      if(zis != null) {
        zis.close();
      }
    }
    catch (IOException ex) {
      throw new CryptoException(ex);
    }
  }
  public final byte[] deflate(byte[] src, int length) {
    byte[] ret = null;
    try {
      // The first call creates the streams, calls flushSink and writes the level value once before
      // any data.
      if(cbs == null) {
        cbs = new ByteArrayOutputStream();
        cos = new ZlibOutputStream(cbs);
        cos.flushSink();
        cos.writeByte(level);
      }
      cos.write(src, 0, length);
      // Flushing pushes out all data written so far. Resetting the buffer afterwards keeps the
      // next call from returning these bytes again.
      cos.flush();
      ret = cbs.toByteArray();
      cbs.reset();
    }
    catch(IOException e) {
      throw new CryptoException(e);
    }
    return ret;
  }
  public final byte[] inflate(byte[] src, int length ) {
    int len;
    try {
      if(this.base64Is == null) {
        // The first chunk is copied in as the initial buffer. Later chunks are appended, so the
        // decompressor keeps its place in the stream.
        base64Is = new GrowableByteStream(Base64Codec.copyRange(src, 0, length));
        zis = new ZlibInputStream(base64Is);
        zis.setTolerateEof();
        zis.setCloseSource();
      }
      else {
        this.base64Is.append(src, length);
      }
    }
    catch(IOException e) {
      throw new CryptoException(e);
    }

    final int bufsize = 2000;
    byte[] buf = new byte[bufsize];
    ByteBuilder output = new ByteBuilder();

    // Reads in 2000-byte blocks until read returns 0 or less, collecting everything decompressible
    // from the data given so far.
    while ((len = readBlock(buf, buf.length)) > 0) {
      output.append(buf, len);
    }
    return output.toByteArray();
  }

}
