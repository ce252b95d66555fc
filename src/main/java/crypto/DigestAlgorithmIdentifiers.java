/*
 * Encodes a tag-49 set of algorithm identifiers. Every stage must be a ContextSequence, otherwise
 * error 222 is thrown. Each stage is encoded in order into a temporary stream, which is then
 * written out under this tag. createStage supplies new ContextSequence elements.
 */
package crypto;

final class DigestAlgorithmIdentifiers extends StageChain {
   public DigestAlgorithmIdentifiers() {
      this.tag = 49;
   }

   @Override
   public final void encodeValue(DerStream out) {
      DerStream content = new DerStream();

      int index;
      for(index = 0; index < this.stages.size(); ++index) {
         if(!(this.stages.get(index) instanceof ContextSequence)) {
            throw new CryptoException(222, "Type validation error in DigestAlgorithmIdentifiers.");
         }

         ((ContextSequence)this.stages.get(index)).encodeValue(content);
      }

      content.tagNumber = this.tag;
      out.appendData(content.toEncoded());
   }

   @Override
   protected final AsnValue createStage() {
      return new ContextSequence();
   }
}
