/*
 * Encodes a tag-49 set of PKCS#12 attributes. Every stage must be a ValueWrapper, otherwise error
 * 222 is thrown. Stages are encoded in order into a temporary stream, which is written out under
 * the tag. createStage supplies new ValueWrapper elements.
 */
package crypto;

final class Pkcs12AttributeSet extends StageChain {
   public Pkcs12AttributeSet() {
      this.tag = 49;
   }

   @Override
   public final void encodeValue(DerStream out) {
      DerStream content = new DerStream();

      int index;
      for(index = 0; index < this.stages.size(); ++index) {
         if(!(this.stages.get(index) instanceof ValueWrapper)) {
            throw new CryptoException(222, "Type validation error in PKCS12AttrSet.");
         }

         ((ValueWrapper)this.stages.get(index)).encodeValue(content);
      }

      content.tagNumber = this.tag;
      out.appendData(content.toEncoded());
   }

   @Override
   protected final AsnValue createStage() {
      return new ValueWrapper();
   }
}
