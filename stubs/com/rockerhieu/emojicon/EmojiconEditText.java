// Stand-in for the emojicon library's EmojiconEditText (com.rockerhieu.emojicon), which is not served:
// a plain EditText; emoji are inserted as ordinary Unicode characters by EmojiconsFragment.input.
package com.rockerhieu.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Unlike the library's, this draws no emoji image spans; the font renders emoji.
 */
public class EmojiconEditText extends EditText {

	public EmojiconEditText(Context context) {
		super(context);
	}

	public EmojiconEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
