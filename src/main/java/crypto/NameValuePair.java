/*
 * Holds a name and a value, both empty by default. appendValue joins more text with a single
 * space, and nameEquals compares names ignoring case.
 */
package crypto;

public final class NameValuePair extends AbstractCookie {

	private String name = "";
	private String value = "";

	public NameValuePair() {
		this("","");
	}

	public NameValuePair(String nm, String vl)
	{
		name = nm;
		value = vl;
	}

	public final String getName()
	{
		return name;
	}

	public final void appendValue(String str)
	{
		// Example: value a followed by appendValue(b) gives a b; an empty value gets no leading
		// space.
		if (value.length() > 0) value += " ";
		value += str;
	}

	public final String getValue()
	{
		return value;
	}

	public final boolean nameEquals(String name2)
	{
		// name2 must be non-null, since the call is made on it.
		return name2.equalsIgnoreCase(name);
	}

}
