/*
 * Encodes a Huffman tree's code lengths as a stream of symbols 0 to 18. Symbols up to 15 are
 * literal lengths; 16 repeats the previous length, while 17 and 18 stand for runs of zeros, each
 * carrying extra bits. build fills codes2, extraValues, extraBitCounts and count, and must run
 * before the other methods, which read them. accumulateCounts adds the symbol frequencies into a
 * second tree, and writeTo emits each symbol through that tree, followed by its extra bits.
 */
package crypto;

final class CodeLengthEncoder extends HuffmanTree2 {
   byte[] codes2;
   int[] extraValues;
   int[] extraBitCounts;
   int count = 0;

   public CodeLengthEncoder(int size) {
      super(size, 15);
      this.count = 0;
   }

   /**
    * Counts consecutive entries equal to value from start, stopping at limit or at the end of the
    * array; the index advances inside the loop condition.
    */
   private int countRun(int value, int start, int limit) {
      int run;
      for(run = 0; start < this.codeLengths.length && run < limit && this.codeLengths[start++] == value; ++run) {
         ;
      }

      return run;
   }

   public final void writeTo(BitWriter writer, HuffmanTree2 tree) {
      tree.output = writer;

      for(int index = 0; index < this.count; ++index) {
         tree.writeSymbol(this.codes2[index]);
         // Only the repeat symbols 16, 17 and 18 carry extra bits, and their widths were set in
         // build.
         if(this.codes2[index] > 15) {
            writer.writeBits(this.extraValues[index], this.extraBitCounts[index]);
         }
      }

   }

   public final void accumulateCounts(HuffmanTree2 tree) {
      for(int index = 0; index < this.count; ++index) {
         ++tree.frequencies[this.codes2[index]];
      }

   }

   // Run-length encodes the code lengths with the repeat symbols 16, 17 and 18.
   public final void build() {
      this.codes2 = new byte[this.codeLengths.length];
      this.extraValues = new int[this.codeLengths.length];
      this.extraBitCounts = new int[this.codeLengths.length];

      for(int pos = 0; pos < this.codeLengths.length; ) {
         if(this.codeLengths[pos] != 0) {
            // run counts the current length too, so it is at most 7. When run is 4 or more, the
            // length is emitted once and then symbol 16 with run minus 4 in 2 bits, covering the
            // run-1 repeats. For example, five equal lengths give the literal, then 16 with extra
            // value 1 for 4 repeats, and pos moves ahead by 5. A shorter run emits only the
            // literal and advances by one position.
            int run = this.countRun(this.codeLengths[pos], pos + 1, 6) + 1;
            this.codes2[this.count++] = this.codeLengths[pos];
            ++pos;
            if(run >= 4) {
               this.extraValues[this.count] = (byte)(run - 4);
               this.extraBitCounts[this.count] = 2;
               this.codes2[this.count++] = 16;
               pos += run - 1;
            }
         } else {
            // Zero runs are capped at 138. A run of 11 or more becomes 18 with run minus 11 in 7
            // bits, for example 20 zeros give extra value 9. A run of 3 to 10 becomes 17 with run
            // minus 3 in 3 bits, and a run of 1 or 2 emits a single 0.
            int zeroRun = this.countRun(0, pos + 1, 137) + 1;
            if(pos + zeroRun != this.codeLengths.length) {
               if(zeroRun >= 11) {
                  this.extraBitCounts[this.count] = 7;
                  this.extraValues[this.count] = zeroRun - 11;
                  this.codes2[this.count++] = 18;
                  pos += zeroRun;
               } else if(zeroRun >= 3) {
                  this.extraBitCounts[this.count] = 3;
                  this.extraValues[this.count] = zeroRun - 3;
                  this.codes2[this.count++] = 17;
                  pos += zeroRun;
               } else {
                  this.codes2[this.count++] = 0;
                  ++pos;
               }
            } else {
               // A zero run that reaches the end of the array is dropped. A lone 0 is kept only
               // when nothing has been emitted yet, so count is never left at zero.
               if(this.count == 0) {
                  this.codes2[this.count++] = 0;
               }
               break;
            }
         }
      }

   }
}
