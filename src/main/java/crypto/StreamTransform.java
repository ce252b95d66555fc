/*
 * Base class for a streaming transform that pulls bytes through its BitWriter engine. process
 * reads from the engine into the caller's array and adds the count to totalBytes. reset clears the
 * counters and the engine positions, and sets bufIndex and bufLength both to 1. The two checks
 * test whether the output buffer is used up and whether pending input is zero, each combined with
 * an empty engine. Subclasses supply processBlock.
 */
package crypto;

abstract class StreamTransform {
   BitWriter engine;
   int pending;
   long totalBytes;
   byte[] buffer;
   int bufIndex;
   int bufLength;
   byte[] outBuffer;
   int outIndex;
   int outLength;

   public final int process(byte[] data, int offset) {
      int read = this.engine.read(data, offset);
      this.totalBytes += (long)read;
      return read;
   }

   public void reset() {
      this.pending = 0;
      this.totalBytes = 0L;
      BitWriter writer = this.engine;
      writer.readPos = 0;
      writer.writePos = 0;
      writer.bitCount = 0;
      this.bufIndex = this.bufLength = 1;
   }

   public abstract int processBlock(byte[] data, int offset);

   public final boolean isFinished() {
      return this.outIndex == this.outLength && this.engine.isEmpty();
   }

   public final boolean needsInput() {
      return this.pending == 0 && this.engine.isEmpty();
   }
}
