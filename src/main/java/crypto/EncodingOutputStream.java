/*
 * Output stream that sends writes through a DeflaterStream into a ChunkedOutputStream that wraps
 * the caller's stream. Subclasses can override writeHeader and writeTrailer. The header is written
 * once, just before the first data, or at close if nothing was written. The trailer follows
 * engine.finish, so it comes after all compressed output.
 */
package crypto;

import java.io.IOException;
import java.io.OutputStream;

class EncodingOutputStream extends OutputStream
{
  protected DeflaterStream engine = null;
  protected Transport sink = null;
  protected boolean started = false;
  /**
   * Starts true, but the constructor sets it false; once close sets it true again, write and flush
   * throw IOException.
   */
  boolean closed = true;

  public EncodingOutputStream(OutputStream params) {
    this.sink = new ChunkedOutputStream(params);
    this.engine = new DeflaterStream(this.sink);
    this.started = false;
    this.closed = false;
  }

  protected void writeHeader()
    throws IOException
  {
  }

  protected void writeTrailer()
    throws IOException
  {
  }

  final void flushSink() {
    if (this.sink != null)
      this.sink.open();
  }

  final void writeByte(int wbits)
  {
    // Passes the value to the engine's setLevel, so it sets the deflate level, not a byte of data.
    this.engine.setLevel(wbits);
  }

  @Override
  public void close()
    throws IOException
  {
    // A second close does nothing, because closed is already true.
    if (!this.closed) {
      if (!this.started) {
        writeHeader();
      }

      // The engine must finish before writeTrailer so the trailer lands after the last compressed
      // bytes; the sink is then flushed and closed.
      this.engine.finish();
      writeTrailer();
      this.sink.flush();
      this.sink.close();
      this.closed = true;
    }
  }

  @Override
  public void flush()
    throws IOException
  {
    if (this.closed) {
      throw new IOException("Output stream was already closed.");
    }

    this.engine.flush();
    this.sink.flush();
  }

  @Override
  public void write(int value)
    throws IOException
  {
    write(new byte[] { (byte)value }, 0, 1);
  }

  @Override
  public void write(byte[] buffer) throws IOException {
    write(buffer, 0, buffer.length);
  }

  @Override
  public void write(byte[] buffer, int index, int length)
    throws IOException
  {
    if (this.closed) {
      throw new IOException("Output stream was already closed.");
    }

    // Rejects a negative index or a slice running past the array, e.g. index 8 with length 4 on a
    // 10-byte buffer.
    if ((index < 0) || (index + length > buffer.length)) {
      throw new ArrayIndexOutOfBoundsException("Array index out of bounds.");
    }

    // Setting started here keeps the header from being written twice, whether by a later write or
    // by close.
    if (!this.started) {
      writeHeader();
      this.started = true;
    }

    this.engine.write(buffer, index, length);
  }
}
