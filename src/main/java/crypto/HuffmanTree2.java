/*
 * Builds a canonical Huffman code with limited code lengths over a symbol alphabet, then writes
 * symbols through a BitWriter. Callers fill frequencies and call buildCodeLengths to get
 * codeLengths and bit-reversed codes; setOutput must come before writeSymbol. buildCodeLengths
 * first grows an unlimited tree through MinHeap. If any length exceeds maxLength, it reshapes the
 * per-length counts and reassigns lengths by frequency, then derives the canonical codes.
 */
package crypto;

class HuffmanTree2 {
  /**
   * The constructor overwrites this starting value.
   */
  public byte maxLength = 15;
  public short[] frequencies;    /* Frequency of each symbol */
  public short[] codes;           /* Bit-reversed code of each symbol */
  public byte[] codeLengths;
  private static byte[] bitReverse = null;
  BitWriter output = null;
  static {
    // Table of 4-bit reversals built from the first four entries. Adding 2, 1 or 3 to the reversal
    // of i gives the reversal of i+4, i+8 and i+12.
    bitReverse = new byte[16];
    bitReverse[0] = 0;
    bitReverse[1] = 8;
    bitReverse[2] = 4;
    bitReverse[3] = 12;
    for(int i = 0; i < 4; ++i) {
      bitReverse[i + 4] = (byte) (bitReverse[i] + 2 & 0xf);
      bitReverse[i + 8] = (byte) (bitReverse[i] + 1 & 0xf);
      bitReverse[i + 12] = (byte) (bitReverse[i] + 3 & 0xf);
    }
  }

  /**
   * Create a tree for the given number of symbols.
   * @param codeLength Number of symbols
   * @param maxLen Maximum code length in bits
   */
  public HuffmanTree2(int codeLength,int maxLen){
    maxLength = (byte) maxLen;
    frequencies = new short[codeLength];
    codes = new short[codeLength];
    codeLengths = new byte[codeLength];
    for(int i = 0; i < codeLength; ++i) {
      frequencies[i] = 0;
      codes[i] = 0;
      codeLengths[i] = 0;
    }
  }

  /**
   * Reverses the bit order of a 16 bit code.
   */
  public static short reverseBits(int code){
    // Each nibble is reversed through the table and moved to the mirror position, so bits 0 to 3
    // become bits 15 to 12. Example: 0x8000 becomes 0x0001.
    return (short) (bitReverse[code & 0xf] << 12 | bitReverse[code >> 4 & 0xf] << 8 |
        bitReverse[code >> 8 & 0xf] << 4 | bitReverse[code >> 12] & 0xf);
  }

  public final void buildCodeLengths(){
    try{
      MinHeap heap=  new MinHeap(frequencies,frequencies.length);
      while(heap.size > 1) {
        HuffmanNode n1 = heap.extractMin();
        HuffmanNode n2 = heap.extractMin();
        //new node is a branch
        heap.insert(new HuffmanNode(n1,n2));
      }
      // Each symbol gets its depth in the tree as its length, which may exceed maxLength.
      heap.extractMin().assignCodeLengths(codeLengths,0);
      byte[] codeLens=codeLengths;
      //Limit code lengths to maxLength bits; longer codes are counted and redistributed
      byte[] overflow = new byte[maxLength + 100];
      for(int i = 0; i <maxLength +100; ++i) {
        overflow[i] = 0;
      }
      short[] lengthFrequencies = new short[maxLength + 1];
      for(int i = 0; i <= maxLength; ++i) {
        lengthFrequencies[i] = 0;
      }
      int needsAdjusting = 0;
      // Codes that are too long are clamped to maxLength, and lengthFrequencies records how many
      // symbols end up at each length.
      for(int i = 0; i <codeLens.length; ++i) {
        if(codeLens[i] > maxLength) {
          ++overflow[codeLens[i]];
          codeLens[i] = (byte) maxLength;
          needsAdjusting = 1;
        }
        ++lengthFrequencies[codeLens[i]];
      }

      if(needsAdjusting != 0) {
        int startCode=maxLength + 100 - 1;
        int endCode=maxLength + 1;
        int carry=0;
        int overflowBits=0;

        // Walking from the deepest length up to maxLength+1, carry halves at each level and adds
        // that level's count. overflowBits sums these values as the excess to remove, and an odd
        // carry is rejected with error 199.
        for(int counter=startCode; counter >= endCode; --counter) {
          if(carry%2!=0){
            throw(new CryptoException(199,
            "Uneven overflow."));
          }
          overflowBits=((carry/2)+ overflow[counter])+overflowBits;
          carry = carry / 2 + overflow[counter];
        }

        // Starting just below maxLength and moving toward shorter lengths until one is in use,
        // codes are lengthened one level at a time. Each move subtracts 2^(maxLength-relaxBits)
        // from overflowBits, and the moves stop once the value is no longer positive.
        int relaxBits=maxLength;
        while(true) {
          --relaxBits;
          if(lengthFrequencies[relaxBits] != 0) {
            do {
              --lengthFrequencies[relaxBits];
              ++lengthFrequencies[relaxBits + 1];
              overflowBits -= 1<<(maxLength - relaxBits);
              ++relaxBits;
            } while(overflowBits > 0 && relaxBits < maxLength);
            if(overflowBits <= 0) {
              // A negative surplus is given back by moving |overflowBits|/2 codes from length
              // maxLength up to maxLength-1.
              if(overflowBits < 0) {
                lengthFrequencies[maxLength] += (short)(overflowBits / 2);
                lengthFrequencies[maxLength - 1] -= (short)(overflowBits / 2);
              }
              try{
                  // A fresh heap yields symbols from the least to the most frequent. The longest
                  // lengths therefore go to the rarest symbols, filling each length's count in
                  // turn.
                  MinHeap heap2=new MinHeap(frequencies,frequencies.length);
                  byte codeLength=(byte)maxLength;
                  while(codeLength>0){
                    for(int counter = 0; counter < lengthFrequencies[codeLength]; ++counter) {
                      HuffmanNode newNode = heap2.extractMin();
                      codeLens[newNode.symbol] = codeLength;
                    }
                    --codeLength;
                  }
                  break;
              }
              catch(CryptoException e){
                // Error 132 from this second heap is reported as error 199.
                if(e.getErrorCode() == 132) {
                  throw(new CryptoException(199,
                  "Unexpected trivial heap."));
                }
                else{
                  throw(e);
                }
              }
            }
          }
        }

      }
      codeLens = codeLengths;
      // Base code of each code length
      lengthFrequencies[0] = 0;
      // nextCode[i] is the first code of length i, left-aligned in 16 bits, and each length adds
      // its count shifted by 16-i. A complete code fills exactly 65536; for example, two symbols
      // of length 1 give 2 × 32768.
      int[] nextCode = new int[maxLength + 1];
      int code = 0;
      for(int i = 1; i <= maxLength; ++i) {
        nextCode[i] = code;
        code += lengthFrequencies[i] << 16 - i;
      }
      if(code != 65536) {
        throw(new CryptoException(199,
        "Codes do not add up"));
      }

      // Symbols of the same length get consecutive codes in symbol order. Reversing the
      // left-aligned value puts the code, first bit lowest, into the low codeLengths[i] bits.
      // Example: the second length-1 code, 0x8000, is stored as 1.
      for(int i = 0; i < codeLens.length; ++i) {
        if(codeLens[i] != 0) {
          codes[i] = reverseBits(nextCode[codeLens[i]]);
          nextCode[codeLens[i]] += 1<<16 - codeLens[i];
        }
      }
    }

    catch(CryptoException e){
      //If there is only a single code
      if(e.getErrorCode()== 132) {
        // The first symbol with a nonzero frequency gets a 1-bit length, or symbol 0 when every
        // frequency is zero. codes is not filled on this path.
        int largestIndex;
        for(largestIndex = 0; largestIndex < frequencies.length && frequencies[largestIndex] == 0; ++
        largestIndex)
        ;
        if(largestIndex != frequencies.length) {
          codeLengths[largestIndex] = (byte) 1;
        }
        else {
          codeLengths[0] = (byte) 1;
        }
      }
      else{
        throw(e);
      }
    }
  }

  public final void setOutput(BitWriter output2){
    output = output2;
  }

  public final int getNumCodes(){
    // Returns one past the last symbol with a nonzero length, and never less than 1; for example,
    // if the last nonzero length is at index 12, the result is 13.
    int length = codeLengths.length - 1;
    while(codeLengths[length] == 0 && length > 0) {
      --length;
    }
    ++length;
    return length;
  }

  public final void writeSymbol(int symbol){
    // The bit-reversed code is written using codeLengths[symbol] bits; setOutput must have been
    // called first.
    output.writeBits(codes[symbol], codeLengths[symbol]);
  }
}
