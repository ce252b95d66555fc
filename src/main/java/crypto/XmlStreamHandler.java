package crypto;

final class XmlStreamHandler extends XmlParser 
{
	private XmppConnection listener = null;
	private int depth = 0;
	private StringBuffer textBuffer2 = null;
	
	@Override
	public final void emitTagName(String xmlns, String name, String attributes, boolean isClosed) 
	{
		if (listener != null) 
		{
			if (depth == 0) 
			{
				if (!(name.equalsIgnoreCase("stream") && xmlns.equalsIgnoreCase("http://etherx.jabber.org/streams"))) 
				{
					String msg = "XML data is invalid: expected \"stream\" open tag but found \"" + name + "\".";
					// A wrong root tag records an error, but the listener is still notified and
					// depth still rises.
					setError((Exception) new CryptoException(603, msg));
				}
				
				listener.handleStreamStart(ignoresBadAttributePrefixes());
			}
			depth++;
		}
	}
	@Override
	public final void emitEndTag(String xmlns, String name, String value) 
	{
		if (listener != null) 
		{
			depth--;
			
			if (depth == 0) 
			{
				if (!(name.equalsIgnoreCase("stream") && xmlns.equalsIgnoreCase("http://etherx.jabber.org/streams"))) 
				{
					String msg = "XML data is invalid: expected \"stream\" close tag but found \"" + name + "\".";
					setError((Exception) new CryptoException(603, msg));
				}
				
				listener.handleStreamEnd(ignoresBadAttributePrefixes());
			} 
			else if (depth == 1) 
			{
				// depth 1 after the decrement means a direct child of the stream element has just
				// closed.
				listener.processIncoming(ignoresBadAttributePrefixes());
			}
		}
	}
	
	
	public XmlStreamHandler(XmppConnection listener, Object context) 
	{
		super(null, context);
		setCaching(false);
		this.listener = listener;
		
		// With no listener no buffer is created and every tag callback does nothing.
		if (listener != null) 
		{
			this.textBuffer2 = new StringBuffer();
		}
	}
	@Override
	protected final void feedChar(char chara) 
	{
		if (textBuffer2 != null) 
		{
			textBuffer2.append(chara);
		}
		super.feedChar(chara);
		
		// Runs after each character, so an error recorded by a tag callback during that character
		// is handled before the next one.
		this.throwPendingErrorOrWarning();
	}
	@Override
	public final void reset() 
	{
		// depth and the collected text are cleared before the parser itself resets.
		this.depth = 0;
		
		if (this.textBuffer2 != null) this.textBuffer2.setLength(0);
		
		super.reset();
	}
	
	
	/**
	 * Returns the collected text and empties the buffer. It is only called when listener is set,
	 * which is when textBuffer2 exists.
	 */
	private String ignoresBadAttributePrefixes() 
	{
		final String str = this.textBuffer2.toString();
		this.textBuffer2.setLength(0);
		
		return str;
	}
}
