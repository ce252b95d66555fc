/*
 * Collects DEFLATE symbols and writes them out as one dynamic-Huffman block. addLiteral and
 * addMatch store each symbol in literals and distances and count it in the literal/length or
 * distance tree. Both return true once 16384 entries are held; writeBlock must then run, and reset
 * must clear the state, before more symbols are added. writeBlock builds all three Huffman trees
 * from the counts, writes the header and tree descriptions, then replays the stored symbols.
 */
package crypto;

public final class DeflateEncoder {
  byte[] codeLengthOrder;
  CodeLengthEncoder literalTree;  //aka literal/length tree
  CodeLengthEncoder distanceTree;    //aka distance tree
  HuffmanTree2 codeLengthTree; //tree for the code lengths
  byte[] literals;    //literal byte, or match length - 3
  short[] distances;  //0 marks a literal
  int count;

  public DeflateEncoder()
   {
    // This is the fixed DEFLATE order for sending code-length code lengths, so lengths that are
    // rarely used fall at the end and can be trimmed.
    codeLengthOrder = new byte[19];
    codeLengthOrder[0] = 16;
    codeLengthOrder[1] = 17;
     codeLengthOrder[2] = 18;
    codeLengthOrder[3] = 0;
    codeLengthOrder[4] = 8;
    codeLengthOrder[5] = 7;
    codeLengthOrder[6] = 9;
    codeLengthOrder[7] = 6;
    codeLengthOrder[8] = 10;
    codeLengthOrder[9] = 5;
    codeLengthOrder[10] = 11;
    codeLengthOrder[11] = 4;
    codeLengthOrder[12] = 12;
    codeLengthOrder[13] = 3;
    codeLengthOrder[14] = 13;
    codeLengthOrder[15] = 2;
    codeLengthOrder[16] = 14;
    codeLengthOrder[17] = 1;
    codeLengthOrder[18] = 15;
    literalTree = new CodeLengthEncoder(286);
    distanceTree = new CodeLengthEncoder(30);
    // The code-length alphabet has 19 symbols, with codes of at most 7 bits.
    codeLengthTree = new HuffmanTree2(19,7);
    literals = new byte[16384];
    distances = new short[16384];
    count = 0;
  }

  /**
   * Takes the match length minus 3 (0 to 255). Each halving while the value is 8 or more adds 4 to
   * the code. Example: 10 is halved once to 5, giving 257+4+5 = 266; only 255 maps to 285.
   */
  private static int lengthCode(int destinationLength)    {
    //Return code for match length
    int code = 0;
    if(destinationLength == 255) {
      code = 285;
    }
    else{
      code = 257;
      while(destinationLength >= 8) {
         code += 4;
        destinationLength >>= 1;
      }
      code += destinationLength;
    }
    return code;
  }


    /**
     * Subtracts 1 from the distance, then shifts right by 8, 4, 2 and 1 bits as each threshold is
     * passed, adding 2 to the code per extra bit. Example: distance 100 becomes 99, then 99>>4 = 6
     * with codeExt 8, then 6>>1 = 3 with codeExt 10, so the code is 13.
     */
    private static int distanceCode(int destinationDistance)    {
      int code = 0;
      destinationDistance--;
   int codeExt = 0;
   if(destinationDistance > 511) {
     codeExt = 16;
       destinationDistance >>= 8;
     }
   if(destinationDistance > 31) {
     codeExt += 8;
       destinationDistance >>= 4;
     }
   if(destinationDistance > 7) {
     codeExt += 4;
     destinationDistance >>= 2;
     }
   if(destinationDistance > 3) {
     codeExt += 2;
       destinationDistance >>= 1;

     }
   code = destinationDistance + codeExt;

   return code;
  }

   public final void reset()    {
     literalTree = new CodeLengthEncoder(286);
     distanceTree = new CodeLengthEncoder(30);
     codeLengthTree = new HuffmanTree2(19,7);
     for(int i = 0; i <16384; ++i) {
       literals[i] = 0;
       distances[i] = 0;
     }
     count = 0;
  }

  public final void writeBlock(BitWriter output,boolean final_block)    {
   // The end-of-block symbol is counted so that it gets a code of its own.
   ++literalTree.frequencies[256];      //end of block
   literalTree.buildCodeLengths();
   distanceTree.buildCodeLengths();
   literalTree.build();
   distanceTree.build();
   // Both trees' code lengths are tallied into codeLengthTree, so it can only be built after those
   // lengths exist.
   literalTree.accumulateCounts(codeLengthTree);
   distanceTree.accumulateCounts(codeLengthTree);

   codeLengthTree.buildCodeLengths();

   //number of code length codes to send
   int hclen = 4; //Min val
   // Scanning from the top down, the first nonzero length found sets hclen to one past its index,
   // and that ends the loop; at least 4 entries are always sent.
   for(int i = 18; i >= hclen; --i) {
     if(codeLengthTree.codeLengths[codeLengthOrder[i]] != 0) {
       hclen = i + 1;
     }
   }

   //Header Output
      output.writeBits(final_block?1:0,1);
      //BTYPE 2
      output.writeBits(2,2);
      //write code counts
      output.writeBits(literalTree.getNumCodes() - 257,5);
      // These counts, like the literal count above, are sent minus their minimums of 257, 1 and 4.
      output.writeBits(distanceTree.getNumCodes() - 1,5);
      output.writeBits(hclen - 4,4);

      //Write code lengths
      for(int i = 0; i <hclen; ++i) {
        output.writeBits(codeLengthTree.codeLengths[codeLengthOrder[i]],3);
     }

     //Content description Output
     literalTree.writeTo(output,codeLengthTree);
   distanceTree.writeTo(output,codeLengthTree);

    // writeSymbol needs its output set before the replay starts.
    literalTree.setOutput(output);
    distanceTree.setOutput(output);

    for(int i = 0; i <count; ++i) {
      //Distance 0 marks a literal
      if(distances[i] == 0) {
        literalTree.writeSymbol(literals[i] & 0xff);
      }      else{
        //First the length code, then extra length bits
        int length = literals[i] & 0xff;
        // length here is the stored match length minus 3, which is what lengthCode expects.
        int distance = distances[i] & 65535;
        int code = lengthCode(length);

        int distanceCode = distanceCode(distance);
        literalTree.writeSymbol(code);
        // Codes 261 to 284 carry (code-261)/4 extra bits taken from the low bits of length; for
        // example, code 266 sends 1 bit.
        if(code >= 261 && code <= 284) {
          code -= 261;
          int bitsNeeded = code / 4;
          output.writeBits(length & (1 <<bitsNeeded) - 1,bitsNeeded);
      }
        //The distance code, then extra distance bits
        distanceTree.writeSymbol(distanceCode);
        if(distanceCode >= 4) {
          // Distance codes from 4 up carry (code-2)/2 extra bits taken from distance-1. Example:
          // distance 100 (code 13) sends 5 bits with value 99&31 = 3.
          int bitsNeeded = (distanceCode - 2) / 2;
          output.writeBits((distance - 1) & (1 <<bitsNeeded) - 1,bitsNeeded);
      }
    }
  }
    //Symbol 256 indicates end of block
    literalTree.writeSymbol(256);
  }

        public final boolean addLiteral(int literal)    {
      // Only the low 8 bits are stored, while the frequency is indexed by the full int, so literal
      // must be 0 to 255.
      literals[count] = (byte) literal;
      distances[count] = 0;
      ++count;
      ++literalTree.frequencies[literal];
      return count == 16384;
        }

      public final boolean addMatch(int length,int distance){
      //Indicate match not lit
      literals[count] = (byte) (length - 3);
      distances[count] = (short) distance;
      ++count;
      ++literalTree.frequencies[lengthCode(length - 3)];
      ++distanceTree.frequencies[distanceCode(distance)];
      return count == 16384;
    }
}
