/*
 * Decodes a constructed ASN.1 value as a sequence of stages, each made by the subclass's
 * createStage. Input may arrive in pieces, because an unfinished last stage is fed again on the
 * next call. Decoding stops at a pair of zero end-of-contents bytes when the length is indefinite.
 * With a definite length, it stops once the summed header and content lengths of finished stages
 * reach length.
 */
package crypto;

import java.util.Vector;

abstract class StageChain extends AsnValue {

  Vector stages;
  private int consumed;

  abstract protected AsnValue createStage();

  protected final int decodeValue(byte[] src, int pos) {
    while(!complete) {
      AsnValue stage;
      int count = stages.size();
      // A new stage starts only when none exists or the last one has finished. Otherwise the
      // partial stage resumes with the new bytes.
      if(count <= 0 || getStage(count - 1).complete) {
        // Two bytes are needed to test for end-of-contents, so with fewer the method returns and
        // waits for more input.
        if(indefinite && src.length < pos + 2) {
          break;
        }
        if(indefinite && (src[pos] & 0xff) == 0 && (src[pos + 1] & 0xff) == 0) {
          pos += 2;
          complete = true;
          break;
        }
        stage = createStage();
        stages.add(stage);
      }
      else {
        stage = getStage(--count) ;
      }
      stage.strict = false;
      pos = stage.decodeAt(src, pos);

      if(!stage.complete) {
        /* More data needed. */
        break;
      }
      else {
        int totalBlobLength;
        stage.adoptTag();
        // Example: finished stages of 2+5 and 2+3 bytes give consumed = 12, which completes a
        // definite length of 12.
        totalBlobLength = consumed + stage.length + stage.headerLength;
        consumed = totalBlobLength;
        if(indefinite) {
          if(src.length > pos + 1 && (src[pos] & 0xff) == 0 && (src[pos + 1] & 0xff) == 0) {
            pos += 2;
            complete = true;
          }
        }
        else if(consumed >= length) {
          complete = true;
        }
      }
    }
    return pos;
  }

  public StageChain() {
    consumed = 0;
    stages = new Vector();
    // 49 is 0x31, the DER identifier of a constructed SET.
    tag = 49;
  }
  public final AsnValue getStage(int index) {
    return (AsnValue)stages.get(index);
  }
  public final void addStage(AsnValue stage) {
    stages.add(stage);
  }

}
