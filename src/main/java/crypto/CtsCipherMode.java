/*
 * Block cipher base that routes transform() down one of three paths. With usingFinal set, the
 * whole input goes through a single processFinal call. Mode 5 takes a ciphertext-stealing
 * decryption. Any other mode goes through dispatchBlocks, followed by padding removal unless the
 * mode is 3 or 4. Subclasses supply cipherBlock, which transforms blockBuffer in place. The helper
 * methods copy data into blockBuffer, call cipherBlock and combine the result with keyBytes, which
 * acts as the chaining register carried from block to block. Any failure is rethrown unchecked
 * through sneakyThrow.
 */
package crypto;

abstract class CtsCipherMode extends AbstractBlockCipher{

  protected CtsCipherMode(byte[] key,
      int blockSize,
      int mode,
      int padding,
      int keyLen) {
    super(key, blockSize, mode, padding, keyLen);
  }

  private byte[] decryptCts(byte[] src, int offset) {
    byte[] ret;
    byte[] lb;  // last block
    byte[] cb;  // cipher output
    byte[] cu;  // cipher unshuffled
    int bytesOut;
    try {
      byte[] old = new byte[blockSize];

      // offset is the input length here. processBuffered handles the leading blocks, and the code
      // then works on the bufferedLength bytes left in bufferBytes. These must exceed one block,
      // and the copy lengths below assume they do not exceed two.
      ret = new byte[offset];
      bytesOut = processBuffered(src, 0, offset, ret, 0);
      if(bufferedLength <= blockSize) {
        throw new Exception("CTS require the cipher text to be longer than one block.");
      }

      /* save the current iv */
      System.arraycopy(keyBytes, 0, old, 0, blockSize);

      /* replace with previous cipher block */
      System.arraycopy(bufferBytes, blockSize, keyBytes, 0, bufferedLength - blockSize);

      /* zero the tail */
      for(int i = bufferedLength - blockSize; i < blockSize; i++) {
        // keyBytes now holds the partial tail block padded with zeros, so the next processEcb XORs
        // the decrypted first buffered block with that tail.
        keyBytes[i] = (byte)0;
      }

      cb = new byte[blockSize];
      processEcb(bufferBytes, 0, blockSize, cb, 0);

      /* restore original iv */
      System.arraycopy(old, 0, keyBytes, 0, blockSize);

      cu = new byte[blockSize];
      System.arraycopy(bufferBytes, blockSize, cu, 0, bufferedLength - blockSize);
      // Rebuilds a full block from the tail bytes plus the bytes of cb past the tail length.
      // Example: blockSize 8 and bufferedLength 13 give 5 tail bytes plus cb[5..8).
      System.arraycopy(cb, bufferedLength - blockSize,
          cu, bufferedLength - blockSize, 2 * blockSize - bufferedLength);
      lb = new byte[blockSize];
      // Uses the restored register, so the rebuilt block chains to the ciphertext before the
      // buffered part.
      processEcb(cu, 0, blockSize, lb, 0);

      byte[] test2 = new byte[bufferedLength + bytesOut];
      System.arraycopy(ret, 0, test2, 0, bytesOut);
      System.arraycopy(lb, 0, test2, bytesOut, lb.length);
      // Output is the earlier plaintext, then the full block lb, then the first bufferedLength -
      // blockSize bytes of cb. With 13 buffered bytes that is 8 + 5 bytes after bytesOut.
      System.arraycopy(cb, 0, test2,  bytesOut + lb.length, bufferedLength - blockSize);
      ret = test2;
    }
    catch(Throwable t) {
      throw sneakyThrow(t);
    }
    return ret;
  }

  protected abstract void cipherBlock();

  public final byte[] transform(byte[] src, int len) {
    byte[] out;
    try {
      if(0 + len > src.length) {
        throw new Exception("Offset and length combination goes beyond bounds of array.");
      }
      // The single-shot path hands the whole input to one cipherBlock call, whatever its length.
      if(usingFinal) {
        out = new byte[len];
        processFinal(src, 0, len, out, 0);
      }
      else {
        if(mode == 5) {
          out = decryptCts(src, len);
        }
        else {
          // Modes 3 and 4 accept any length and skip padding removal. All other non-CTS modes need
          // whole blocks.
          if((mode == 4 || mode == 3) || len % blockSize == 0) {
            out = new byte[len];
            dispatchBlocks(src, 0, len, out, 0);
            if(mode != 4 && mode != 3) {
              /* strip trailing padding bytes */
              int padShift = 0;
              // feedbackSize picks the padding rule. With 2, 4 or 5, the last byte gives the pad
              // count, so a final 0x03 drops 3 bytes. With 3, every trailing zero byte is dropped.
              // Any other value strips nothing.
              switch(feedbackSize) {
                case 2:
                case 4:
                case 5:
                  padShift = out[out.length - 1];
                  break;
                case 3:
                  while(out.length > padShift && out[out.length - (padShift + 1)] == 0) {
                    padShift++;
                  }
                  break;
              }
              if(padShift > out.length) {
                // A pad count larger than the output can only come from a bad decryption, which
                // usually means a wrong key.
                throw new ConnectionException("Invalid padding. This may be an indication that the key is incorrect.");
              }
              if(padShift > 0) {
                byte[] o = new byte[out.length - padShift];
                System.arraycopy(out, 0, o, 0, o.length);
                out = o;
              }
            }
          }
          else {
            throw new Exception("Length must be a multiple of InputBlockSize.");
          }
        }
      }
    }
    catch(Throwable t) {
      throw sneakyThrow(t);
    }
    return out;
  }

  /**
   * Each whole block is transformed independently, with no use of keyBytes. len is expected to be
   * a multiple of blockSize.
   */
  protected final void processCfb(byte[] src, int offset, int len, byte[] dst, int d) {
    while(len > 0) {
      System.arraycopy(src, offset, blockBuffer, 0, blockSize);
      offset += blockSize;
      cipherBlock();
      System.arraycopy(blockBuffer, 0, dst, d, blockSize);
      d += blockSize;
      len -= blockSize;
    }
  }
  protected final void processEcb(byte[] src, int offset, int len, byte[] dst, int d) {
    while(len > 0) {
      System.arraycopy(src, offset, blockBuffer, 0, blockSize);
      cipherBlock();
      for(int i = 0; i < blockSize; i++) {
        // Each decrypted block is XORed with keyBytes, and then the input block becomes the new
        // keyBytes. This chains each block to the ciphertext before it.
        blockBuffer[i] ^= keyBytes[i];
        keyBytes[i] = src[offset++];
      }
      System.arraycopy(blockBuffer, 0, dst, d, blockSize);
      d += blockSize;
      len -= blockSize;
    }
  }
  protected final void processOfb(byte[] src, int offset, int len, byte[] dst, int d) {
    // Starts the keystream from the register. Each cipherBlock call transforms the previous
    // keystream block in place, and the last one is stored back so the next call continues the
    // stream.
    System.arraycopy(keyBytes, 0, blockBuffer, 0, blockSize);
    while(len > 0) {
      cipherBlock();
      final int qty = Math.min(len, blockSize);
      for(int i = 0; i < qty; i++) {
        byte x = blockBuffer[i];
        x ^= src[offset++] ;
        dst[d++] = x;
        len--;
      }
    }
    System.arraycopy(blockBuffer, 0, keyBytes, 0, blockSize);
  }
  protected final void processCtr(byte[] src, int offset, int len, byte[] dst, int d) {
    System.arraycopy(keyBytes, 0, blockBuffer, 0, blockSize);
    while(len > 0) {
      cipherBlock();
      final int qty = Math.min(len, blockSize);
      for(int i = 0; i < qty; i++) {
        // The input byte replaces the keystream byte, so the next cipherBlock runs on the input
        // just processed. This is why a partial final block works.
        byte x = (byte)(blockBuffer[i] ^ src[offset]);
        blockBuffer[i] = src[offset++];
        dst[d++] = x;
        len--;
      }
    }
    System.arraycopy(blockBuffer, 0, keyBytes, 0, blockSize);
  }
  protected final void processFinal(byte[] src, int offset, int len, byte[] dst, int d) {
    // Resizes blockBuffer to exactly len so cipherBlock sees the whole input as one buffer.
    if(blockBuffer == null || blockBuffer.length != len) {
      blockBuffer = new byte[len];
    }
    System.arraycopy(src, offset, blockBuffer, 0, len);
    cipherBlock();
    System.arraycopy(blockBuffer, 0, dst, d, len);
  }
  /**
   * The unchecked cast lets a checked Throwable leave methods that declare none. The
   * RuntimeException return type lets callers write "throw sneakyThrow(t)" to end a branch.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
    throw (T)t;
  }
}
