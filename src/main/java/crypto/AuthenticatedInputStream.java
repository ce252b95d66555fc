/*
 * Wraps a source stream and pulls decoded bytes out of a DeflateDecoder. Each read refills the
 * decoder from the source in chunks of up to 4096 bytes whenever it needs input, and feeds each
 * decoded run into an optional running Checksum. Close compares that checksum with expectedCrc,
 * calls finish once the decoder is done, and closes the source only after setCloseSource.
 * readFooter lets subclasses collect trailing bytes, first from the decoder's getBytes and then
 * one at a time from the source.
 */
package crypto;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads data from a source stream through a decoder, optionally
 * verifying a CRC checksum when the stream is closed.
 */

public class AuthenticatedInputStream extends InputStream {

  /** stream from which data is read */
  protected InputStream source;

  /** amount of data we've read */
  protected long bytesRead = 0;

  /** running checksum of the data returned */
  protected Checksum checksum = null;

  /** size of received chunks */
  protected int lastRead;

  /** expected checksum value */
  int expectedCrc = 0;

  /** decoder that processes the source data */
  protected DeflateDecoder inflater;

  /** input data buffer */
  protected byte[] buffer;

  /** a buffer to be used in single byte reads */
  private byte[] singleByte = new byte[1];

  /** stream is closed */
  protected boolean closed;

  /** close base stream when dependent stream is closed */
  protected boolean closeSource = false;

  /** return 0 instead of waiting when the source yields no bytes */
  private boolean tolerateEof = false;

  // ---

  /**
   * Creates a new input stream with a default buffer size.
   * @param source input stream from which data is read.
   * @param inflater the decoder that processes the data.
   */

  public AuthenticatedInputStream(InputStream source, DeflateDecoder inflater) {
    super();

    this.source = source;
    this.inflater = inflater;
    this.lastRead = 0;
    // The buffer length caps how many source bytes one refill hands to the decoder.
    this.buffer = new byte[4096];
    this.expectedCrc = 0;
    closed = false;

    return;
  }

  /**
   * Finish block internal to close.
   */

  protected void finish() {
    // Hook that does nothing here; close calls it only when the decoder reports it has finished.
    return;
  }

  /**
   * Reads in the footer, taking remaining bytes from the decoder first
   * and the rest from the source stream.
   * @param size the size of the footer.
   * @return the footer bytes.
   */

  protected final byte[] readFooter(int size) {

    byte[] result = new byte[size];

    byte[] tempBuffer = inflater.getBytes(size);
    System.arraycopy(tempBuffer, 0, result, 0, tempBuffer.length);

    try {

      // Starts after the bytes the decoder supplied; with size 8 and 3 bytes from getBytes, five
      // single-byte reads come from the source.
      for (int i = tempBuffer.length; i < size; i++) {

        int newByte = source.read(); bytesRead++;

        if (newByte == -1) {
          throw new CryptoException(127, "The footer is truncated or absent.");
        }

        result[i] = (byte) newByte;
      }
    }
    catch (IOException e) {
      // An I/O failure gives the same CryptoException as a short footer, so callers handle one
      // error.
      throw new CryptoException(127, "The footer is truncated or absent.");
    }

    return result;
  }

  /**
   * Returns the number of bytes available.
   * @return the number of bytes available.
   * @exception IOException if the stream is closed.
   */

  @Override
  public int available() throws IOException {

    if (closed) {
      throw new IOException("Input stream was already closed.");
    }

    // The 1 is not a byte count; it only signals that more decoded data may still come.
    return inflater.isFinished() ? 0 : 1;
  }

  public final void setCloseSource() {
    closeSource = true;
  }

  public final void setTolerateEof() { tolerateEof = true; }

  /**
   * Closes the stream.
   * @exception IOException if an I/O error occurred.
   * @exception CryptoException if the CRC checksum does not match.
   */

  @Override
  public void close() throws IOException {

    if (!closed) {

      // The mask gives the unsigned 32-bit value of expectedCrc, so an int of -1 compares as
      // 4294967295.
      if (expectedCrc != 0 && checksum != null && (expectedCrc & 0xFFFFFFFFL) != checksum.getValue()) {
        throw new CryptoException(127, "The CRC checksum is incorrect.");
      }

      if (inflater.isFinished()) {
        finish();
      }

      if (closeSource) {
        source.close();
      }

      closed = true;
    }

    return;
  }

  /**
   * Reads a single byte.
   * @return the byte read, or <code>-1</code> if the end of the
   *    input stream has been reached.
   */

  @Override
  public int read() throws IOException {

    int result = read(singleByte, 0, 1);

    if (result > 0) {
      // Masking keeps a data byte of 0xFF as 255 so it cannot be mistaken for the -1 end marker.
      return singleByte[0] & 0xFF;
    }
    else {
      // A zero-length result, as with setTolerateEof, is reported here as end of stream too.
      return -1;
    }
  }

  /**
   * Reads in a sequence of decoded bytes.
   * @param data the destination array. The decoded bytes are copied
   *    into this array.
   * @param offset the offset at which to begin reading.
   * @param length the number of bytes to read.
   * @return the number of bytes read, or <code>-1</code> if the end of input
   *    has been reached.
   */

  @Override
  public int read(byte[] data, int offset, int length) throws IOException {

    if (closed) {
      throw new IOException("Input stream was already closed.");
    }

    int result = 0;

    if (offset < 0 || offset + length > data.length) {
      throw new ArrayIndexOutOfBoundsException("Array index out of bounds.");
    }

    // Each pass tries to decode, returns on data or on a finished decoder, and otherwise refills
    // the decoder and tries again.
    while (true) {

      // decode data if available

      result = inflater.inflate(data, offset, length);

      // if anything was read, try updating the
      // checksum and return.

      if (checksum != null) {
        checksum.update(data, offset, result);
      }

      if (result > 0) {
        break;
      }

      // Only a finished decoder with nothing left to give yields -1; an empty inflate alone loops
      // for more input.
      if (inflater.isFinished()) {
        result = -1;
        break;
      }

      // shouldn't happen

      if (!inflater.needsInput()) {
        throw new CryptoException(199, "Internal error.");
      }

      // get bytes from source stream and push into the decoder

      try {

        lastRead = source.read(buffer, 0, buffer.length);

        bytesRead += lastRead;

        // The source ended before the decoder finished, so the compressed data is cut short.
        if (lastRead < 0) {
          DeflateDecoder.throwEarlyEnd();
        }

        else if (lastRead >= 0) {
          inflater.setInput(buffer, lastRead);
        }

        // Without this flag a zero-byte source read just loops again; with it the caller gets 0 at
        // once.
        if (lastRead == 0 && tolerateEof) {
          result = 0;
          break;
        }
      }

      catch (CryptoException ce) {

        if (result <= 0) {
          throw ce;
        }

        break;
      }
    }

    return result;
  }

  /**
   * Skips over (and discards) a number of bytes.
   * @param skipLen number of bytes to skip.
   * @return the actual number of bytes skipped.
   */

  @Override
  public long skip(long skipLen) throws IOException {

    byte[] skipBuf = new byte[1000];
    long result = skipLen;

    while (true) {

      // Each read asks for at most 1000 bytes; skipping 2500 takes reads of 1000, 1000 and 500.
      int didRead = read(skipBuf, 0, skipLen > 1000 ? 1000 : (int) skipLen);

      // end of stream or something went wrong

      if (didRead <= 0) {
        break;
      }

      if ((skipLen -= didRead) == 00) {
        break;
      }
    }

    // Returns the bytes actually consumed: if input ends after 1200 of 2500, the result is 1200.
    return result - skipLen;
  }
}
