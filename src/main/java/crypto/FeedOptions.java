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
		// Names the root element "feed", qualified with the prefix when one is set.
		this.feedInfo = new XmlElement();
		XmlElement element = this.feedInfo;

		// Take a private copy of a shared name before changing it
		if ((element.name == null) || (!element.ownsName))
		{
			element.name = new QualifiedName(element.name);
			element.ownsName = true;
		}

		QualifiedName name = element.name;
		name.localName = "feed";
		name.prefix = name.prefix;

		// The prefix must be non-null here.
		if (name.prefix.length() > 0)
		{
			name.qualifiedName = name.prefix + ":" + name.localName;
		}
		else
		{
			name.qualifiedName = name.localName;
		}
	}


	// --- Object overrides ---

	@Override
	public final Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
