/*
 * Holds two strings, both "" when built with the no-argument constructor. clone delegates to the
 * superclass.
 */
package crypto;

public final class StringPair extends AbstractCookie {

	String first;
	String second;

	public StringPair() {
		this("", "");
	}

	public StringPair(String first, String second) {
		this.first = first;
		this.second = second;
	}

	@Override
	public final Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
