/*
 * Running checksum: update feeds a byte slice and getValue reads the current result.
 */
package crypto;

interface Checksum
{
  public abstract long getValue();

  public abstract void update(byte[] buffer, int offset, int length);
}
