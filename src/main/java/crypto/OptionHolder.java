/*
 * Holds a label, an enabled flag that starts true and a description. clone defers to the
 * superclass.
 */
package crypto;

public final class OptionHolder extends AbstractNameEntry 
{
	private String label = "";
	private boolean enabled = true;
	private String description = "";
	
	@Override
	public final Object clone() throws CloneNotSupportedException 
	{
		return super.clone();
	}
}
