/*
 * A cookie holding a name and a counter, both set only by the constructors; the public constructor
 * gives an empty name and zero, and clone uses the base class.
 */
package crypto;

public final class TaggedCounter extends AbstractCookie {
   private String name;
   private int counter;

   public TaggedCounter() {
      this("");
   }

   private TaggedCounter(String name) {
      this.name = name;
      this.counter = 0;
   }

   @Override
   public final Object clone() throws CloneNotSupportedException {
      return super.clone();
   }
}
