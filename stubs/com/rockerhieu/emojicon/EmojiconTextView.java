// Stand-in for the emojicon library's EmojiconTextView (com.rockerhieu.emojicon), which is not served:
// a plain TextView that shows its text as given (emoji are ordinary Unicode characters).
package com.rockerhieu.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Unlike the library's, this draws no emoji image spans; the font renders emoji.
 */
public class EmojiconTextView extends TextView {

	public EmojiconTextView(Context context) {
		super(context);
	}

	public EmojiconTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
