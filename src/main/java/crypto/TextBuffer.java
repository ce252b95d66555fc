package crypto;

public final class TextBuffer extends AbstractCookie {
	StringBuffer buffer;
	private int offset;
	private String label;
	/** Constructor */
	public TextBuffer() { buffer = new StringBuffer(); offset = 0; label = ""; mark = 0; }
	private int mark;

	/** Inserts at the cursor (offset), then moves the cursor past the inserted text. */
	public final void append(String text) {
		buffer.insert(offset, text);
		offset += text.length();
	}

	public final void append(char c) {
		buffer.insert(offset, c);
		offset++;
	}

	public final void clear() {
		buffer.setLength(0);
		offset = 0;
	}

	public final String getText() {
		return buffer.toString();
	}

	/** Replaces the text with the decoded bytes, the cursor at the start. */
	public final void load(byte[] data) {
		buffer = new StringBuffer(Base64Codec.bytesToDefaultString(data));
		offset = 0;
	}

	public final void moveToEnd() {
		offset = buffer.length();
	}
	/** Clones a copy of the current text buffer. */
	@Override
	public final Object clone() throws CloneNotSupportedException {
		// Duplicates the buffer so the copy and the original don't share text.
		TextBuffer copy = (TextBuffer) super.clone();
		copy.buffer = new StringBuffer(buffer);
		return copy;
	}
}
