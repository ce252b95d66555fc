/*
 * Steps a regex Matcher through its matches, keeping the start and end of the current match and
 * the end of the previous one. The constructor resets the matcher and stores in found whether a
 * first match exists.
 */
package crypto;

import java.util.regex.Matcher;

final class MatchCursor 
{
	private Matcher matcher = null;
	private int start = 0;
	private int end = 0;
	private int prevEnd = 0;
	boolean found = false;
	 private String input = "";
	
	public MatchCursor(String inputString, Matcher matcher) 
	{
		this.input = inputString;
		this.matcher = matcher;
		
		if (this.matcher != null) 
		{
			this.matcher.reset();
		}
		
		this.start = 0;
		this.end = 0;
		this.prevEnd = 0;
		found = find();
	}
	public final String group(int num) 
	{
		return matcher.group(num);
	}
	/**
	 * Returns false and leaves the positions unchanged when the matcher is null or has no further
	 * match.
	 */
	public final boolean find() 
	{
		boolean wasFound = false;
		
		if (matcher != null && matcher.find()) 
		{
			wasFound = true;
			prevEnd = end;
			start = matcher.start();
			end = matcher.end();
		}
		
		return wasFound;
	}
}
