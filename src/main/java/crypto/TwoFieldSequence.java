/*
 * Decodes and encodes a DER SEQUENCE of two integers. The second is decoded only after the first
 * completes, and the end of the sequence only after both, so the returned offset shows how far
 * decoding got.
 */
package crypto;

final class TwoFieldSequence extends AsnValue{
  IntegerElement first;
  IntegerElement second;

  public TwoFieldSequence(){
    first=new IntegerElement();
    second=new IntegerElement();
    tag=48;
  }

  @Override
  protected final int decodeValue(byte[] source,int inputOffset){
    int offset = first.decodeAt(source,inputOffset);
    if(first.complete){
      offset = second.decodeAt(source,offset);
      if(second.complete){
        offset=readEndOfContents(source,offset);
      }
    }
    return offset;
  }

  @Override
  public final void encodeValue(DerStream destination){
    DerStream stream2 = new DerStream();
    first.encodeValue(stream2);
    second.encodeValue(stream2);
    stream2.tagNumber=tag;
    destination.writeEncoded(stream2.toEncoded());
  }
}
