/*
 * Holds a name and a byte payload, with version fixed at zero and an optional LdapConnection
 * source. The no-argument constructor chains through the private constructors, which decode the
 * content with Base64Codec and leave source null.
 */
package crypto;

public final class EncodedMessage extends AbstractCookie 
{
	private LdapConnection source;
	private int version;
	private String name;
	private byte[] data;
	
	public EncodedMessage() 
	{
		this("", "");
	}
	public EncodedMessage(LdapConnection source, String name, byte[] data) 
	{
		this.source = source;
		version = 0;
		this.name = name;
		this.data = data;
	}
	private EncodedMessage(String name, String content) 
	{
		this(name, Base64Codec.stringToBytes(content));
	}
	private EncodedMessage(String name, byte[] block) 
	{
		this(null, name, block);
	}
	public final int getVersion() 
	{
		return version;
	}
	public final String getName() 
	{
		return name;
	}
	public final byte[] getData() 
	{
		return data;
	}
	@Override
	public final Object clone() throws CloneNotSupportedException 
	{
		return super.clone();
	}
}
