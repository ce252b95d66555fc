/*
 * Option holder whose constructor builds the feedInfo element and gives it its own ConfigEntry
 * keyed "feed", whose default value is the entry name plus ":feed", or just "feed" when the name
 * is empty.
 */
package crypto;

public final class FeedOptions extends AbstractCookie
{
	private int itemCount = 0;
	private int startIndex = 0;
	private int pageIndex = 0;
	private int pageSize = 0;
	private XmlElement feedInfo = null;

	public boolean enabled = false;


	// --- Constructor ---

	public FeedOptions()
	{
		this.feedInfo = new XmlElement();
		XmlElement element = this.feedInfo;

		// Take a private copy of a shared name before changing it
		if ((element.config == null) || (!element.ownsName))
		{
			element.config = new ConfigEntry(element.config);
			element.ownsName = true;
		}

		ConfigEntry name = element.config;
		name.key = "feed";
		name.name = name.name;

		// Example: an entry name "atom" gives the default "atom:feed".
		if (name.name.length() > 0)
		{
			name.defaultValue = name.name + ":" + name.key;
		}
		else
		{
			name.defaultValue = name.key;
		}
	}


	// --- Object overrides ---

	@Override
	public final Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
