/*
 * A cookie-derived name made of a prefix, a key name, a suffix and a version. Equality compares
 * only keyName and version, not prefix or suffix.
 */
package crypto;

/**********************************************************************************************************************/
/*                                                     VERSIONED NAME                                                 */
/**********************************************************************************************************************/

public final class VersionedName extends AbstractCookie
{
	private String prefix = "";
	private String keyName = "";
	private String suffix = "";
	private int version = 0;


	public VersionedName()
	{
		// The public constructor leaves all three strings empty and the version at 0.
		this("", "", "");
	}

		
	private VersionedName(String prefix, String keyName, String suffix)
	{
		this.prefix = prefix;
		this.keyName = keyName;
		this.suffix = suffix;
		version = 0;
	}

	
	@Override public final Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}


	@Override public final boolean equals(Object value)
	{
		boolean result = false;
		
		// instanceof also rejects null, so comparing with null returns false.
		if(value instanceof VersionedName)
		{
			VersionedName otherName = (VersionedName)value;

			// For example, two names with keyName "a" and version 0 are equal even if their
			// prefixes differ.
			if(keyName.equals(otherName.keyName))
				if(version == otherName.version)
					result = true;
		}

		return result;
	}


	@Override public final int hashCode()
	{
		return super.hashCode();
	}

}
