/*
 * An "item" node whose title, description and link are set as values when it is built, with the
 * item marked modified. clone builds a fresh item, adds each child (cloning those that implement
 * Cloneable, sharing the rest), copies the link field and marks the copy modified.
 */
package crypto;

public final class RssItem extends SettingNode {
    
    private String title = "";
    private String link = "";
    private boolean open = true;

    public RssItem() {
        this("", "", "");
    }

    private RssItem(String title, String description, String link) {
        super("item", "");
        modified = true;
        setValue("title", title);
        setValue("description", description);
        setValue("link", link);
    }

    @Override
    public final Object clone() {
        RssItem newItem = new RssItem();
        for (int i = 0; i < size(); i++) {
            if (this.elementAt(i) instanceof Cloneable) {
                newItem.add(((SettingNode) this.elementAt(i)).clone());
            }
            else {
                newItem.add(this.elementAt(i));
            }
        }
        newItem.link = link;
        newItem.modified = true;
        return newItem;
    }
}
