/*
 * Holds a name, min and max lengths and a trim flag; clone delegates to the superclass.
 */
package crypto;

public final class TypeSettings extends AbstractCookie {

  private String name = "";
  private int minLength = 0;
  private int maxLength = 0;
  private boolean trimmed = false;

  @Override
  public Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
}
