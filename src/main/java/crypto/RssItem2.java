/*
 * Holds a title and description, both empty from the public constructor, with ready set to true;
 * clone returns whatever the superclass clone produces.
 */
package crypto;

public final class RssItem2 extends AbstractCookie {
	private String title;
	private String description;
	private boolean ready;
	/**
	 * Create a new RssItem2
	 */
	public RssItem2() {
		this("","");
	}

   private RssItem2(String title, String description) {
		this.title = title;
		this.description = description;
		this.ready = true;
	}


	/**
	 * This clones this RssItem2
	 */
	@Override
	public final Object clone() throws CloneNotSupportedException {
		return super.clone();
	}



}
