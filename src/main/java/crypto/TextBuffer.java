package crypto;

public final class TextBuffer extends AbstractCookie {
	StringBuffer buffer;
	private int offset;
	private String label;
	/** Constructor */
	public TextBuffer() { buffer = new StringBuffer(); offset = 0; label = ""; mark = 0; }
	private int mark;
	/** Clones a copy of the current text buffer. */
	@Override
	public final Object clone() throws CloneNotSupportedException {
		// Copying is left to the parent's clone; buffer is not duplicated here.
		return super.clone();
	}
}
