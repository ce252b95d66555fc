/*
 * Receives warnings and, for each part, its bytes, type, names and a boolean array.
 */
package crypto;

public abstract interface ResultListener {
  public abstract void onWarning(String message);
  public abstract void onPart(byte[] content, String contentType, String partName, String fileName, boolean[] result);
}
