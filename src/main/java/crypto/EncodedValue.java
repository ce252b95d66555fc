/*
 * Holds a byte array; setData stores a clone, not the caller's array.
 */
package crypto;

abstract class EncodedValue extends HashBase {

	protected byte[] data = new byte[0];

	public void setData(byte[] data) throws ConnectionException {
		this.data = (byte[]) data.clone();
	}
}
