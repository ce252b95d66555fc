/*
 * Subclass of DataContentInfo adding no state or behaviour of its own.
 */
package crypto;

final class DerSetValue extends DataContentInfo
{
	public DerSetValue() {}
}
