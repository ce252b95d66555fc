/*
 * Decodes and encodes a DER SEQUENCE of three required fields in a fixed order. Each field is
 * decoded only after the previous one completes, and the end of the sequence is read only after
 * all three. Encoding nests all three fields under tag 48.
 */
package crypto;

final class ThreeFieldSequence extends AsnValue{
  ThreeStageChain first;
  DefaultSequence second;
  EncodeStage third;

  public ThreeFieldSequence(){
    first=new ThreeStageChain();
    second=new DefaultSequence();
    third=new EncodeStage();
    tag=48;
  }

  @Override
  protected final int decodeValue(byte[] source,int inputOffset){
    int offset =first.decodeAt(source,inputOffset);
    if(first.complete){
      offset = second.decodeAt(source,offset);
      if(second.complete){
        offset = third.decodeAt(source,offset);
        if(third.complete){
          offset=readEndOfContents(source,offset);
        }
      }
    }
    return offset;
  }

  @Override
  public final void encodeValue(DerStream destination){
    DerStream stream2=new DerStream();
    first.encodeValue(stream2);
    second.encodeValue(stream2);
    third.encodeValue(stream2);
    stream2.tagNumber = tag;
    destination.writeEncoded(stream2.toEncoded());
  }
}
