/*
 * Implements IoConfig with plain JDK calls. openTruncated opens a file read-write and cuts it to
 * zero length, passing any failure on unchanged, including checked exceptions. The buffer-size
 * setters apply only sizes above 2048 bytes.
 */
package crypto;

import java.io.RandomAccessFile;
import java.net.Socket;
import java.net.SocketException;

class PlatformSocketFactory implements IoConfig {
   @Override
   public RandomAccessFile openTruncated(String path) {
      try {
         RandomAccessFile file = new RandomAccessFile(path, "rw");
         file.seek(0L);
         file.setLength(0L);
         return file;
      } catch (Throwable thrown) {
         throw rethrow(thrown);
      }
   }

   @Override
   public final void setSendBufferSize(Socket socket, int size) throws SocketException {
      // Sizes of 2048 or less are ignored, so a request for 1024 leaves the socket's current send
      // buffer unchanged.
      if(size > 2048) {
         socket.setSendBufferSize(size);
      }

   }

   @Override
   public final void setReceiveBufferSize(Socket socket, int size) throws SocketException {
      if(size > 2048) {
         socket.setReceiveBufferSize(size);
      }

   }

   // Rethrows checked exceptions without declaring them.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
      // At the call site T is inferred as RuntimeException, so the compiler requires no throws
      // clause and the original throwable propagates as it is; the return type lets callers write
      // throw rethrow(...).
      throw (T) thrown;
   }
}
