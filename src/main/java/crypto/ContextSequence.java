/*
 * Decodes and encodes a DER SEQUENCE (tag 48) made of an object identifier and optional contents.
 * Decoding reads the identifier and decides once whether contents follow. It decodes the contents
 * if they are there, then consumes the end of the sequence. Encoding writes the identifier, adds
 * the contents only when their presence flag is set, and nests both under the tag.
 */
package crypto;

/*A sequence of an object identifier followed by optional contents.
 */
class ContextSequence extends AsnValue{
  public AsnValue contents;
  ObjectIdentifier context;
  private boolean checked;
  public ContextSequence() {
    context = new ObjectIdentifier();
    contents = new AsnValue();
    this.tag = 48;
    checked = false;
    contents.strict = false;
    contents.defaultFlag = true;
  }


  @Override
  protected final int decodeValue(byte[] source, int inputOffset) {
    int offset = context.decodeAt(source, inputOffset);
    //Array bound check;
    if(context.complete && (!indefinite || offset + 1 < source.length)) {
      // The checked flag makes the presence test run only once, so a later call that resumes after
      // incomplete contents keeps the earlier decision.
      if(!checked) {
        int endingLength = context.headerLength + context.length;
        if(indefinite) {
          if((source[offset] & 0xff) == 0 && (source[offset + 1] & 0xff) == 0) {
            //two zero bytes mark the end of contents
            contents.defaultFlag = false;
          }
        }
        else{
          // In definite form, if the identifier's header and length already fill the sequence
          // length, no bytes are left for contents.
          if(endingLength >= length) {
            contents.defaultFlag = false;
          }
        }
        checked = true;
      }
      if(contents.defaultFlag) {
        offset = contents.decodeAt(source, offset);
        if(!contents.complete) {
          // When the contents are incomplete, the current offset is returned without reading the
          // end of the sequence.
          return offset;
        }
        contents.adoptTag();
      }

      offset = readEndOfContents(source, offset);
    }
    return offset;

  }

  @Override
  public final void encodeValue(DerStream destination) {
    DerStream stream2 = new DerStream();
    context.encodeValue(stream2);
    if(contents.defaultFlag) {
      contents.encodeValue(stream2);
    }
    stream2.tagNumber = tag;
    destination.writeEncoded(stream2.toEncoded());
  }
}
