/*
 * Byte output channel: open, write size bytes of an array, flush, close.
 */
package crypto;

import java.io.IOException;

interface Transport {

  void open();

  public void write(byte[] bytes, int size) throws IOException;

  public void close() throws IOException;

  public void flush() throws IOException;
}
