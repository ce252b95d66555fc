/*
 * code and message come from onErrorCode, or -1 and text when a listener throws.
 */
package app.copy;

import java.util.EventObject;

public final class ErrorEvent extends EventObject {
  public int code;
  public String message;

	ErrorEvent(Object src) {
		super(src);
        this.code = 0;
				this.message = null;
}
}
