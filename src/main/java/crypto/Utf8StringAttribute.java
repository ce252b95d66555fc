/*
 * Starts with tag 23 in non-strict mode. When decoding completes, onComplete turns the value bytes
 * into stringValue and switches the tag to 12. encodeValue writes the string's bytes under the
 * current tag, which is 12 after a decode and 23 before one.
 */
package crypto;

final class Utf8StringAttribute extends AsnValue {
   String stringValue = "";

   public Utf8StringAttribute() {
      this.tag = 23;
      this.strict = false;
   }

   @Override
   protected final void onComplete() {
      this.stringValue = Base64Codec.bytesToDefaultString(this.value);
      this.tag = 12;
   }

   @Override
   public final void encodeValue(DerStream out) {
      out.writeOctets(Base64Codec.stringToBytes(this.stringValue), this.tag);
   }
}
