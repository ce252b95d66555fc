/*
 * Models a tag-48 sequence of three fields in fixed order: an object identifier, an algorithm
 * sequence and a length-prefixed body. The body's tag is 128 by default and 160 when the body is
 * built from a CipherInit. Decoding and encoding both walk the fields in that order; encoding
 * writes them into a temporary stream and then wraps it with this tag.
 */
package crypto;

final class ExtensionSequence extends AsnValue {
   EmptyAttributeSet versionField;
   DerSequence algorithm;
   LengthPrefixedFilter body;

   public ExtensionSequence() {
      this.versionField = new EmptyAttributeSet();
      this.algorithm = new DerSequence();
      this.tag = 48;
      this.body = new LengthPrefixedFilter();
      this.body.tag = 128;
   }

   public ExtensionSequence(CipherInit source) {
      this.versionField = new EmptyAttributeSet();
      this.algorithm = new DerSequence();
      this.tag = 48;
      this.body = new LengthPrefixedFilter(source);
      this.body.tag = 160;
   }

   @Override
   protected final int decodeValue(byte[] data, int offset) {
      // Each field is decoded only when the one before it reports complete, and the
      // end-of-contents check runs only after the body completes. Otherwise the method returns the
      // offset reached so far.
      offset = this.versionField.decodeAt(data, offset);
      if(this.versionField.complete) {
         offset = this.algorithm.decodeAt(data, offset);
         if(this.algorithm.complete) {
            offset = this.body.decodeAt(data, offset);
            if(this.body.complete) {
               offset = this.readEndOfContents(data, offset);
            }
         }
      }

      return offset;
   }

   @Override
   public final void encodeValue(DerStream out) {
      DerStream content = new DerStream();
      this.versionField.encodeValue(content);
      this.algorithm.encodeValue(content);
      this.body.encodeValue(content);
      content.tagNumber = this.tag;
      out.appendData(content.toEncoded());
   }
}
