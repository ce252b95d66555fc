/*
 * Decodes and encodes a DER SEQUENCE of two required fields and an optional third, whose presence
 * parametersField.defaultFlag marks. Fields are decoded in order, each only after the one before
 * it completes, and encoding nests them under tag 48.
 */
package crypto;

final class SequenceType extends AsnValue{
  HashStage versionField;
  ContentInfo2 algorithmField;
  NtlmFrameCodec parametersField;

  private boolean optionalPresent;
  public SequenceType() {
    versionField=new HashStage();
    algorithmField=new ContentInfo2();
    parametersField=new NtlmFrameCodec();
    optionalPresent = false;
    tag = 48;
  }

  @Override
  protected final int decodeValue(byte[] source,int inputOffset){
    int offset =versionField.decodeAt(source,inputOffset);
    if(versionField.complete){
      offset =  algorithmField.decodeAt(source,offset);
      if(algorithmField.complete){

        if(!optionalPresent){
          // With no byte after the second field, presence can't be decided yet, so decoding stops
          // without reading the end of the sequence.
          if(offset>=source.length){
            return offset;
          }
          else{
            // The third field counts as present only when the next byte is a SEQUENCE tag (48),
            // and this decision is made only once.
            if((source[offset]&0xFF)==48){
              parametersField.defaultFlag=true;
            }
            optionalPresent = true;
          }
        }

        if(parametersField.defaultFlag){
          offset = parametersField.decodeAt(source,offset);
        }

        offset=readEndOfContents(source,offset);
      }
    }
    return offset;

  }

  @Override
  public final void encodeValue(DerStream destination){
    DerStream stream2 = new DerStream();
    versionField.encodeValue(stream2);
    algorithmField.encodeValue(stream2);
    if(parametersField.defaultFlag){
      parametersField.encodeValue(stream2);
    }
    stream2.tagNumber=tag;
    destination.writeEncoded(stream2.toEncoded());
  }
}
