package crypto;

public final class ParameterSet extends AbstractNameEntry {
  
  private String value = "";
  
  /**
   * Performs a bitwise copy of the existing instance.
   * @return Object
   * @throws CloneNotSupportedException
   */
  public final Object clone() throws CloneNotSupportedException {
    // Shallow copy; the value string is shared between copies.
    return super.clone();
  }
}
