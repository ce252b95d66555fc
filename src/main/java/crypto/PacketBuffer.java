package crypto;

/**
 * Growable byte buffer for writing and reading packet fields.
 */
public class PacketBuffer{
  protected byte[] buffer;
  protected int size;
  protected BitCodec codec;
  protected int position;

  PacketBuffer(){
    buffer=ConfigurableBase.EMPTY_BYTES;
    size=0;
    codec=null;
    position=0;
    // Called from the constructor, so an override runs before subclass fields are set and must not
    // rely on them.
    codec=createCodec();
  }

  PacketBuffer(byte[] buffer){
    this(buffer,buffer.length);
  }

  private PacketBuffer(byte[] buffer,int size){
    this();
    // Position stays 0, so reads start at the first byte.
    writeBytesLimit(buffer,size);
  }

  private void writeNumber(long number,int size){
    ensureCapacity(size);
    codec.encodeLong(number,buffer,position,size);
    position+=size;
    // size counts every write as appended bytes, even when position is before the end.
    this.size+=size;
  }

  private void setBuffer(byte[] buffer){
    this.buffer=buffer;
    size=buffer.length;
  }

  /**
   * Append the first size bytes of buffer at the current position
   * @param buffer A Buffer with a size possibly smaller than the length
   * @param size
   */
  private void appendBytes(byte[] buffer,int size){
    ensureCapacity(size);
    System.arraycopy(buffer,0,this.buffer,position,size);
    position+=size;
    this.size+=size;
  }

  private void ensureCapacity(int size){
    // Grows to exactly the needed length and keeps only bytes before position; e.g. length 10,
    // position 8, writing 4 gives 12.
    int diff=position+size-buffer.length;
    if(diff>0){
      byte[] n=new byte[diff+buffer.length];
      System.arraycopy(buffer,0,n,0,position);
      buffer=n;
    }
  }

  private void requireBytes(int size){
    // Checks against the bytes held (size), not the array length.
    if(position+size>this.size){
      throw(new CryptoException(0,
      "Packet too short."));
    }
  }

  private long readNumber(int size){
    requireBytes(size);
    long number=codec.decodeLong(buffer,position,size);
    position+=size;
    return number;
  }

  /**
   * Called by constructor deciding the Byte order
   * @return BitCodec
   */
  protected BitCodec createCodec(){
    return new LongBytesAccessor();
  }

  /**
   * Writes the specified byte to this buffer.
   * @param b the byte to be written.
   */
  public final void writeByte(byte b){
    ensureCapacity(1);
    buffer[position++] = b;
    ++size;
  }

  public final void writeByteValue(int b){
    writeByte((byte)b);
  }

  public final void putShortAt(int index,long number){
    // Overwrites in place; index must already lie in the array, and size is unchanged.
    codec.encodeLong(number,buffer,index,2);
  }

  public final void writeLong(long number){
    writeNumber(number,8);
  }

  /**
   * Writes a null terminated string
   * @param str String
   */
  public final void writeString(String str){
    int strLen;
    byte[] strBytes= Base64Codec.stringToBytes(str);
    // Stops at the first zero byte; bytes after it are not written.
    for(strLen=0;strLen<strBytes.length&&strBytes[strLen]!=0; ++strLen)
    ;
    appendBytes(strBytes,strLen);
    if(strLen==strBytes.length){
      this.writeByte((byte)0);
    }
  }

  /**
   * Write entire buffer
   * @param buffer
   */
  public final void writeBytes(byte[] buffer){
    appendBytes(buffer,buffer.length);
  }

  /**
   * Replace the buffer with its first length bytes
   * @param buffer
   * @param length number of bytes to keep
   */
  public final void writeBytesLimit(byte[] buffer,int length){
    if(length==buffer.length){
      // The array is used directly, not copied, so later changes to it show through.
      setBuffer(buffer);
    }
    else{
      byte[] copy=Base64Codec.copyRange(buffer,0,length);
      setBuffer(copy);
    }
  }

  public final byte[] subBytes(int index,int length){
    return Base64Codec.copyRange(buffer, index, length);
  }

  public final int getSize(){
    return size;
  }

  /**
   * Writes a short
   * @param number a short
   */
  public final void writeShort(int number){
    writeNumber(number,2);
  }

  /**
   * Overwrites four bytes at index; does not change the size.
   * @param index Index of the first byte to change
   * @param number Number to put
   */
  public final void putIntAt(int index,long number){
    codec.encodeLong(number,buffer,index,4);
  }

  /**
   * Write the integer value to the buffer.
   * @param number an Int
   */
  public final void writeInt(int number){
    writeNumber(number,4);
  }

  public final byte[] toByteArray(){
    if(size==buffer.length){
      // Returns the internal array itself when it is exactly full.
      return buffer;
    }
    else{
      return Base64Codec.copyRange(buffer,0,size);
    }
  }

  /**
   * not a copy;be careful.
   */
  public final byte[] getBuffer(){
    return buffer;
  }

  /**
   * Take exact number of bytes that caller specifies is there and throw if it isn't
   * @param length length
   * @return byte[]
   */
  public final byte[] readBytes(int length){
    requireBytes(length);
    byte[] retVal=new byte[length];
    int end=Math.min(size-position,length);
    System.arraycopy(buffer,position,retVal,0,end);
    position+=end;
    return retVal;
  }

  public final String readString(){
    int stringIndex = position;
    while(stringIndex < size && buffer[stringIndex] != 0) {
      ++stringIndex;
    }
    if(stringIndex > size) {
      throw(new CryptoException(0,"Could not find null terminator for string."));
    }
    String returnString=
    Base64Codec.bytesToString(buffer,position,stringIndex - position);
    ++stringIndex;
    position=stringIndex;
    return returnString;
  }

  public final byte readByte(){
    requireBytes(1);
    return buffer[position++];
  }

  public final short readShort(){
    // Values above 32767 come back negative after the cast.
    return (short)readNumber(2);
  }

  public final int readInt(){
    return (int)readNumber(4);
  }

  /**
   * Read a four byte length, then that many bytes.
   * @return byte[]
   */
  public final byte[] readLengthPrefixed(){
    // Throws "Packet too short." when fewer bytes than the prefix remain.
    int size=(int)readNumber(4);
    byte[] retVal=readBytes(size);
    return retVal;
  }

  public final byte[] readBitString(){
    // The prefix counts bits, rounded up to whole bytes: 9 bits reads 2 bytes.
    return readBytes(((int)readNumber(4) + 7)/8);
  }
}
