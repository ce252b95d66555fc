// Stand-in for the emojicon library's EmojiconsFragment (com.rockerhieu.emojicon), which is not served:
// a support-v4 Fragment showing a grid of emoji and a backspace key. A tap on an emoji calls the host
// activity's EmojiconGridFragment.OnEmojiconClickedListener, the backspace key its
// OnEmojiconBackspaceClickedListener; input/backspace edit an EditText at its cursor.
package com.rockerhieu.emojicon;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.rockerhieu.emojicon.emoji.Emojicon;

import java.util.ArrayList;
import java.util.List;

public class EmojiconsFragment extends Fragment {

	public interface OnEmojiconBackspaceClickedListener {
		void onEmojiconBackspaceClicked(View v);
	}

	/** The emoji offered: Unicode's "Emoticons" block. */
	private static final int FIRST_EMOJI = 0x1F600, LAST_EMOJI = 0x1F64F;

	private EmojiconGridFragment.OnEmojiconClickedListener clickedListener;
	private OnEmojiconBackspaceClickedListener backspaceListener;

	public static EmojiconsFragment newInstance() {
		return new EmojiconsFragment();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (activity instanceof EmojiconGridFragment.OnEmojiconClickedListener) {
			clickedListener = (EmojiconGridFragment.OnEmojiconClickedListener) activity;
		}
		if (activity instanceof OnEmojiconBackspaceClickedListener) {
			backspaceListener = (OnEmojiconBackspaceClickedListener) activity;
		}
	}

	@Override
	public void onDetach() {
		clickedListener = null;
		backspaceListener = null;
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final List<String> emoji = new ArrayList<String>();
		for (int cp = FIRST_EMOJI; cp <= LAST_EMOJI; cp++) {
			emoji.add(new String(Character.toChars(cp)));
		}
		LinearLayout root = new LinearLayout(getActivity());
		root.setOrientation(LinearLayout.VERTICAL);

		Button backspace = new Button(getActivity());
		backspace.setText("\u232B");
		// One call per tap, while the library's key keeps deleting as long as it is held.
		backspace.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (backspaceListener != null) {
					backspaceListener.onEmojiconBackspaceClicked(v);
				}
			}
		});
		root.addView(backspace, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, 0));
		((LinearLayout.LayoutParams) backspace.getLayoutParams()).gravity = Gravity.END;

		GridView grid = new GridView(getActivity());
		grid.setNumColumns(8);
		grid.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, emoji));
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (clickedListener != null) {
					clickedListener.onEmojiconClicked(new Emojicon(emoji.get(position)));
				}
			}
		});
		root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		return root;
	}

	/** Puts the emoji in place of the edit's selection (at its cursor when nothing is selected). */
	public static void input(EditText editText, Emojicon emojicon) {
		if (editText == null || emojicon == null) {
			return;
		}
		// With no selection (-1), this inserts at the start, whereas the library appends to the
		// end.
		int start = Math.max(editText.getSelectionStart(), 0);
		int end = Math.max(editText.getSelectionEnd(), 0);
		editText.getText().replace(Math.min(start, end), Math.max(start, end), emojicon.getEmoji());
	}

	/** Deletes the edit's selection, or else the one character (code point) before its cursor. */
	public static void backspace(EditText editText) {
		if (editText == null) {
			return;
		}
		// The text is edited directly here; the library instead sends a delete key event to the
		// edit.
		Editable text = editText.getText();
		int start = editText.getSelectionStart();
		int end = editText.getSelectionEnd();
		if (start < 0 || end < 0) {
			start = end = text.length();
		}
		if (start != end) {
			text.delete(Math.min(start, end), Math.max(start, end));
		} else if (start > 0) {
			text.delete(Character.offsetByCodePoints(text, start, -1), start);
		}
	}
}
