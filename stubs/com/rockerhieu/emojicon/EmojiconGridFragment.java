// Stand-in for the emojicon library's EmojiconGridFragment (com.rockerhieu.emojicon), which is not served.
// The app only uses its listener; the grid itself is shown by EmojiconsFragment.
package com.rockerhieu.emojicon;

import com.rockerhieu.emojicon.emoji.Emojicon;

/**
 * Not a Fragment here, unlike the library's grid page.
 */
public class EmojiconGridFragment {

	public interface OnEmojiconClickedListener {
		void onEmojiconClicked(Emojicon emojicon);
	}
}
