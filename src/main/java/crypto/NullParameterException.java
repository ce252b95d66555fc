/*
 * Rejects a null argument with a message naming that parameter.
 */
package crypto;

public final class NullParameterException extends IllegalArgumentException {

  public NullParameterException(String what) {
    super("Parameter " + what + " cannot be null.");
  }
}
