/*
 * Holds a name, a byte array and a critical flag. The constructor stores the given references as
 * they are, and clone delegates to the superclass copy.
 */
package crypto;

public final class NamedBytes extends AbstractCookie {

	private String name = "";
	private byte[] data = new byte[0];
	private boolean critical = false;

	public NamedBytes(String name, byte[] data, boolean critical) {

		this.name = name;
		this.data = data;
		this.critical = critical;
	}

	@Override
	public final Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
