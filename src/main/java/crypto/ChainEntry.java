/*
 * Holds an XML entry element with offsets, counts and a selection index, and a name that marks the
 * record incomplete when non-empty.
 */
package crypto;

import java.util.Vector;

public final class ChainEntry extends AbstractCookie
{
  private int startOffset = 0;
  private int endOffset = 0;
  private int rowCount = 0;
  private int columnCount = 0;
  public int selectedIndex = -1;

  protected XmlElement entry = null;
  private XmlElement pendingEntry = null;
  public boolean complete = true;

  private String name = "";
  private Vector children = new Vector();

  public ChainEntry()
  {
    // Passing an empty name leaves complete at true.
    this("");
  }

  /**
   * Builds an empty "entry" element. A non-empty name sets complete to false, so only the public
   * no-argument form starts out complete.
   */
  private ChainEntry(String name)
  {
    this.entry = new XmlElement("", "entry", "", "entry", new Vector(), new Vector());

    this.pendingEntry = null;
    this.selectedIndex = -1;
    if (name.length() > 0) {
      this.complete = false;
    }

    this.name = name;
  }

  @Override
  public final Object clone()
    throws CloneNotSupportedException
  {
    return super.clone();
  }
}
