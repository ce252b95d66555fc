/*
 * text holds the string given to XmppAgent.onWarning; null until set.
 */
package app.copy;

import java.util.EventObject;

public final class TextEvent extends EventObject {
  public String text;

  TextEvent(Object src) {
		super(src);
        this.text = null;
}
}
