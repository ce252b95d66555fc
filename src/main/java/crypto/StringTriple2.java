/*
 * Holds three strings through StringTriple. The three-argument constructor is private, so outside
 * code can only build the all-empty form.
 */
package crypto;

public final class StringTriple2 extends StringTriple  {

	public StringTriple2() {
		this("", "", "");
	}

	private StringTriple2(String first, String second, String third) {
		super(first, second, third);
	}

	@Override
	public final Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
