/*
 * Runs byte arrays through a single-block transform, processBlock, which the subclass supplies and
 * which works in place on the shared blockBuffer. transform chooses the path: one processFinal
 * call when usingFinal is set, ciphertext stealing when mode is 5, and otherwise optional padding
 * followed by dispatchBlocks. The block methods below carry state from call to call in keyBytes.
 * Each one loads keyBytes into blockBuffer at the start and saves blockBuffer back at the end.
 */
package crypto;

/**
 * Block cipher modes built on the subclass's processBlock().
 *
 */
abstract class CtsModeCipher extends AbstractBlockCipher {
  protected CtsModeCipher(byte[] key,int mode,int blockSize,int p1,int p2) {
    super(key,mode,blockSize,p1,p2);
      }



  /**
   * Must transform blockBuffer in place; every mode here loads blockBuffer, calls this, and reads
   * the result back out of blockBuffer.
   */
  protected abstract void processBlock();

  //Ciphertext stealing for the final blocks
  private byte[] ctsFinalize(byte[]input,int length){
	try{
    byte[] retVal = new byte[length];
    // copied counts the bytes that processBuffered wrote to retVal; the steps below work on the
    // bufferedLength bytes left in bufferBytes.
    int copied=processBuffered(input,0, length, retVal,0);
    // Stealing needs a full block plus at least one more byte, so bufferedLength must exceed
    // blockSize.
    if(bufferedLength<=blockSize){
		throw new Exception("CTS require the plaintext to be longer than one block.");
    }
	// Dn is processed before Cn, so Cn chains from Dn through keyBytes.
	byte[] Dn=new byte[blockSize]; 
     processEcb(bufferBytes,0,blockSize,Dn,0);
     //zero the rest of the buffer
     for(int i=bufferedLength;i<bufferBytes.length;i++){
		 bufferBytes[i]=0;
	 }
	 // The zeroed tail pads the short last block before it is processed as Cn.
	 byte[] Cn=new byte[blockSize];
     processEcb(bufferBytes,blockSize,blockSize,Cn,0);
	 // The output is the copied bytes, then all of Cn, then only the first
	 // bufferedLength-blockSize bytes of Dn. Example: blockSize 8 and bufferedLength 13 give Cn's
	 // 8 bytes followed by 5 bytes of Dn.
	 byte[] padding=new byte[bufferedLength+copied];
	 System.arraycopy(retVal, 0, padding, 0, copied);
	 System.arraycopy(Cn, 0, padding, copied,Cn.length);
	 System.arraycopy(Dn, 0, padding, copied+Cn.length, bufferedLength-blockSize);
     return padding;
	
	}catch(Throwable x){throw rethrow(x);}
  }

  @Override
  public final byte[] transform(byte[]input,int length){
	  try{
    int offset=0;
    byte[] retVal;
    // Only the length is checked, because offset is always 0.
    if(0+length>input.length){
		throw new Exception("Offset and length combination goes beyond bounds of array.");
    } 
   
    else if(usingFinal ){
      retVal = new byte[length];
      processFinal(input,offset,length,retVal,0);
    }
	else{
				if(mode==5){
					retVal = ctsFinalize(input,length);
				}
		else{
      int remainder=length%blockSize;
      // Modes 3 and 4 skip padding, so any length goes on to dispatchBlocks; every other mode
      // needs whole blocks.
      if(mode!=4&&mode!=3){
        //Make the processed length conform to the block size
          if(remainder>0&&feedbackSize==1){
            throw new Exception("Length is not a multiple of InputBlockSize and Padding is set to None.");
        }
        if(feedbackSize!=1){
				  // retrievedSize is never 0, because a length already on a block boundary gets a
				  // full extra block. Example with blockSize 8: length 13 gives remainder 5 and 3
				  // added bytes (16 in total); length 16 gives 8 added bytes (24 in total).
				  int retrievedSize=blockSize-remainder;
				  if(retrievedSize>0){

            byte[] newInput=new byte[length+retrievedSize];
            System.arraycopy(input,0,newInput,0,length);
            byte paddingByte;
						// The last added byte always holds paddingByte. The others are paddingByte
						// for feedbackSize 2, zero for 4 and random for 5. For 3, every added byte
						// is zero. Example with 3 added bytes: 2 gives 3,3,3; 4 gives 0,0,3; 5
						// gives r,r,3; 3 gives 0,0,0.
						switch(feedbackSize){
							case(2):
							case(4):
							case(5):paddingByte=(byte)retrievedSize;break;
							case(3):paddingByte=0;break;
							default:paddingByte=0;
						}
						byte[] randomBytes=CipherFactory.generateRandom(blockSize);
						for(int i=length;i<length+retrievedSize;i++){
							byte currentByte;
							if(i<length+retrievedSize-1){
								currentByte=paddingByte;
								if(feedbackSize==4){currentByte=0;}
								if(feedbackSize==5){currentByte=randomBytes[i%blockSize];}
							}
							else{
								currentByte=paddingByte;//last byte holds the padding byte
							}
							newInput[i]=currentByte;
						}
            input=newInput;
            length=length+retrievedSize;
					}
        }
			}

      retVal = new byte[length];
      dispatchBlocks(input,offset,length,retVal,0);
		}
	}
    return retVal;
	
	}catch(Throwable x){throw rethrow(x);}
  }

  /**
   * Runs each whole block through processBlock independently.
   */
  @Override
protected final void processCfb(byte[] input,int inputOffset,int inputLength,byte[] output,int outputOffset){
    // Blocks are processed one by one with no chaining between them. Each pass consumes a full
    // blockSize, so inputLength is expected to be a whole number of blocks.
    while(inputLength>0){
      System.arraycopy(input,inputOffset,blockBuffer,0,blockSize);
      inputOffset+=blockSize;
			processBlock();
  		System.arraycopy(blockBuffer,0,output,outputOffset,blockSize);
      outputOffset+=blockSize;

      inputLength-=blockSize;
		}
  }

  @Override
protected final void processEcb(byte[] inBlock,int inBlockOffset,int inputLength,byte[]outBlock,int outBlockOffset){
  		// The last output block, kept in keyBytes, is the starting chaining value. Each input
  		// block is XORed into it before processBlock, so every output block depends on all earlier
  		// input.
  		System.arraycopy(keyBytes,0,blockBuffer,0,blockSize);

	    while(inputLength>0){
  			for(int i=0;i<blockSize;i++){
          blockBuffer[i]^=inBlock[inBlockOffset++];
        }
  			processBlock();
        System.arraycopy(blockBuffer,0,outBlock,outBlockOffset,blockSize);
        outBlockOffset+=blockSize;
        inputLength-=blockSize;
    	}
      //Keep the chaining value for further calls
			System.arraycopy(blockBuffer,0,keyBytes,0,blockSize);
}

  @Override
  protected final void processOfb(byte[] inBlock,int inBlockOffset,int inputLength,byte[] outBlock,int outBlockOffset){
  		// blockBuffer is processed again on each pass to make a keystream that does not depend on
  		// the data. XOR with that keystream allows a partial final block. The last keystream block
  		// is saved so a later call continues the stream.
  		System.arraycopy(keyBytes,0,blockBuffer,0,blockSize);
  		while(inputLength>0){
    		processBlock();
            int maxLen=Math.min(inputLength,blockSize);
    			for(int i=0;i<maxLen;i++, inputLength--){
                    byte curA=blockBuffer[i];
                    outBlock[outBlockOffset++]=(byte)(inBlock[inBlockOffset++]^curA);
    			}
  		}
			System.arraycopy(blockBuffer,0,keyBytes,0,blockSize);

	}

    @Override
    protected final void processCtr(byte[] inBlock,int inBlockOffset,int inputLength,byte[] outBlock,int outBlockOffset){
		System.arraycopy(keyBytes,0,blockBuffer,0,blockSize);

		while(inputLength>0){
  			processBlock();
        int maxLen=Math.min(inputLength,blockSize);
  			for(int i=0;i<maxLen; i++,inputLength--){
  				byte data=blockBuffer[i];
					// Each output byte is also written back into blockBuffer, so the next
					// processBlock runs on the previous output block rather than on the keystream.
					outBlock[outBlockOffset++]=blockBuffer[i]=(byte)(inBlock[inBlockOffset++]^data);
  			}
  		}
    System.arraycopy(blockBuffer,0,keyBytes,0,blockSize);
  }

  @Override
  protected final void processFinal(byte[] data,int offset,int length,byte[] retVal,int retValOffset){
    // The whole input is treated as one block of its own length, and blockBuffer is replaced when
    // its size differs.
    if(blockBuffer==null||blockBuffer.length!=length){
	    blockBuffer=new byte[length];
    }
    System.arraycopy(data,offset,blockBuffer,0,length);
    processBlock();
    System.arraycopy(blockBuffer,0,retVal,retValOffset,length);
	}

	
  /**
   * Throws any Throwable, checked or not, without wrapping it. The RuntimeException return type
   * lets callers write throw rethrow(x).
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable x) throws T{throw(T)x; }
}
