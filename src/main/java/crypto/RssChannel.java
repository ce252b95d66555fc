package crypto;

/**
 * Represents the channel of an RSS feed. Use clone to make a new copy of a RssChannel object
 *
 */

public final class RssChannel extends SettingNode {
	/**
	 * Create a new RssChannel
	 */
	public RssChannel() {
		this("","");
	}

	private RssChannel(String title,String description) {
		super("channel","");
		reset();
		modified = true;
		setValue("title",title);
		setValue("description",description);
	}
  @Override
public final void reset(){
    super.reset();
    // super.reset() runs first so the generator and docs entries are set again on every reset.
    setValue("generator","IP*Works! Version 8.0 RSS Component");
    setValue("docs","http://backend.userland.com/rss2");
  }

	/**
	 * This clones this RssChannel
	 * @return an Object representing the cloned RssChannel
	 */
	@Override
	public final Object clone() {
		RssChannel r = new RssChannel();
		for (int i = 0; i < this.size(); i++) {
			if (this.elementAt(i) instanceof Cloneable) {
				// Cloneable children are cloned into the copy; any other child is shared by
				// reference.
				r.add(((SettingNode)this.elementAt(i)).clone());
			}
			else {
				r.add(this.elementAt(i));
			}
		}
		return r;
	}


}
