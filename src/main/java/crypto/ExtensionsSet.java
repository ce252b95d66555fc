/*
 * Encodes a tag-48 sequence of extensions. Every stage must be a DerOptionalSequence, otherwise
 * error 222 is thrown. Stages are encoded in order into a temporary stream, which is then written
 * out under the tag. createStage supplies new DerOptionalSequence elements.
 */
package crypto;

final class ExtensionsSet extends StageChain {
   public ExtensionsSet() {
      this.tag = 48;
   }

   @Override
   public final void encodeValue(DerStream out) {
      DerStream content = new DerStream();

      int index;
      for(index = 0; index < this.stages.size(); ++index) {
         if(!(this.stages.get(index) instanceof DerOptionalSequence)) {
            throw new CryptoException(222, "Type validation error in Extensions.");
         }

         ((DerOptionalSequence)this.stages.get(index)).encodeValue(content);
      }

      content.tagNumber = this.tag;
      out.appendData(content.toEncoded());
   }

   @Override
   protected final AsnValue createStage() {
      return new DerOptionalSequence();
   }
}
