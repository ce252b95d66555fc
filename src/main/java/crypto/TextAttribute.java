package crypto;

/**
 * A cookie holding one string, empty unless given to the constructor; clone uses the base class.
 */
public final class TextAttribute extends AbstractCookie {
   private String value = "";

   public TextAttribute() {
   }

   public TextAttribute(String value) {
      this.value = value;
   }

   @Override
   public final Object clone() throws CloneNotSupportedException {
      return super.clone();
   }
}
