/*
 * Exposes the inherited clone publicly, declared to throw CloneNotSupportedException.
 */
package crypto;

public final class ObjectCopy extends AbstractCookie {
	@Override
	public final Object clone()throws CloneNotSupportedException{
		return super.clone();
	}
}
