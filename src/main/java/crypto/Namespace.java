package crypto;

/**
 * Namespace definition.
 */

public final class Namespace extends AbstractCookie{

  String uri;
  String prefix;

  /**
   * Constructor.
   * @param uri
   * @param prefix
   */
  public Namespace(String uri, String prefix) {
    this.uri = uri;
    this.prefix = prefix;
  }

  /**
   * Constructor.
   */
  public Namespace() {
    this("", "");
  }
  /**
   * Returns the uri of the namespace associated.
   * @return String
   */
  public final String getUri() {
    return uri;
  }
  /**
   * Returns the prefix of the namespace associated.
   * @return String
   */
  public final String getPrefix() {
    return prefix;
  }
  /**
   * Performs a bitwise copy of the namespace.
   * @return Object
   * @throws CloneNotSupportedException
   */
  public final Object clone() throws CloneNotSupportedException {
    return super.clone();
  }
  /**
   * Returns true if this Namespace is logically equivalent to another specified.
   *
   * @param obj Object
   * @return boolean
   */
  public final boolean equals(Object obj) {

    // A String argument with a colon after its first character gets this prefix added in front,
    // then is compared to "prefix:uri". For example, prefix "a", uri "u" and "x:y" compares
    // "a:x:y" with "a:u". Any other string is compared to the uri alone.
    boolean result = false;
    int sep = -1;
    String other;
    if(obj instanceof String) {
      other = (String)obj;
      sep = other.indexOf(":");
      if(sep > 0) {
        other = prefix + ":" + other;
        result = other.equals(prefix + ":" + uri);
      }
      else {
        result = other.equals(uri);
      }
    }
    else {
      // Non-String arguments use the inherited equality, which hashCode also defers to.
      result = super.equals(obj);
    }
    return result;
  }
  /**
   * Returns a hashcode for this Namespace.
   * @return int
   */
  public final int hashCode() {
    return super.hashCode();
  }
  /**
   * Returns a string representation of the Namespace.
   * @return String
   */
  public final String toString() {
    StringBuffer ret = new StringBuffer();
    ret.append("xmlns");
    // A prefix of "xmlns" gives the default form xmlns="uri"; any other prefix gives
    // xmlns:prefix="uri".
    if(!prefix.equals("xmlns"))
      ret.append(":" + prefix);
    ret.append("=\"" + uri + "\"");
    return ret.toString();
  }
}
