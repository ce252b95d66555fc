/*
 * Name, kind, prefix and value record whose equality depends on what it is compared with. Against
 * a String it matches "prefix:name" or the bare name; against another NamedParam only kind and
 * name count, as in hashCode; toString renders prefix:name="value".
 */
package crypto;

public final class NamedParam extends AbstractCookie
{
	String name;
	String kind;
	String prefix;
	String value;


	public NamedParam()
	{
		this.name = "";
		this.kind = "";
		this.prefix = "";
		this.value = "";
	}


	public NamedParam(String name, String kind, String prefix, String value)
	{
		this.name = name;
		this.kind = kind;
		this.prefix = prefix;
		this.value = value;
	}


	public final String getName()
	{
		return this.name;
	}


	public final String getPrefix()
	{
		return this.prefix;
	}


	public final String getValue()
	{
		return this.value;
	}


	// Object extension overrides:

	@Override
	public final Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}


	@Override
	public final boolean equals(Object o)
	{
		boolean result = false;
		
		if (o instanceof String)
		{
			String otherName = (String)o;

			// A colon at index 0 does not count, so ":y" is compared with the bare name; with
			// prefix "x" and name "y", both "x:y" and "y" match.
			if (otherName.indexOf(":") > 0)
			{
				result = otherName.equals(this.prefix + ":" + this.name);
			}
			else result = otherName.equals(this.name);
		}
		else if (o instanceof NamedParam)
		{
			NamedParam namedParam = (NamedParam)o;
			result = (this.kind.equals(namedParam.kind) && this.name.equals(namedParam.name));
		}
		else result = super.equals(o);

		return result;
	}


	@Override
	public final int hashCode()
	{
		return java.util.Objects.hash(this.kind, this.name);
	}


	@Override
	public final String toString()
	{
		StringBuffer buffer = new StringBuffer();

		if (this.prefix.length() > 0)
		{
			buffer.append(this.prefix + ":");
		}

		// Single quotes are used when the value holds a double quote after its first char, so a"b
		// renders as name='a"b'.
		char quote = (this.value.indexOf("\"") > 0) ? '\'' : '"';
		return buffer.append(this.name + "=" + quote + this.value + quote).toString();
	}
}
