/*
 * Models an XML element tree. Each node keeps its parent, its first and last child and both
 * siblings as a doubly linked list, plus a child count, attribute and namespace vectors and a
 * ConfigEntry with its names. addChild links nodes in; getChildAt, findChild, getChildren and
 * getPath walk those links. selectPath evaluates a slash-style path one token at a time, resolving
 * prefixes up the ancestor chain and applying position, attribute and last() predicates, with
 * matchesName deciding whether a node fits a step.
 */
package crypto;

import java.util.StringTokenizer;
import java.util.Vector;

public final class XmlElement extends AbstractCookie 
{
	int order;
	int position;
	int line;
	int column;
	boolean isRoot;
	Vector attributes;
	Vector namespaces;
	ConfigEntry config;
	boolean ownsName;
	private XmlElement parent;
	private XmlElement firstChild;
	private XmlElement lastChild;
	private XmlElement prevSibling;
	private XmlElement nextSibling;
	private int childCount;
	StringBuffer text = new StringBuffer(16);
	
	/**
	 * Creates a root with empty vectors and a default ConfigEntry.
	 */
	public XmlElement() 
	{
		attributes = new Vector();
		namespaces = new Vector();
		config = new ConfigEntry();
		isRoot = true;
	}
	/**
	 * Sets parent only. The node joins the parent's child list when addChild is called.
	 */
	XmlElement(XmlElement parent, ConfigEntry config, Vector attributes, Vector namespaces, int line, int column) 
	{
		this.parent = parent;
		this.config = config;
		this.isRoot = false;
		this.attributes = attributes;
		this.namespaces = namespaces;
		this.line = line;
		this.column = column;
	}
	/**
	 * elementsList becomes namespaces and paramsList becomes attributes; line and column -1 mean
	 * there is no source position.
	 */
	public XmlElement(String parentName, String namespace, String prefix, String name,
							Vector elementsList, Vector paramsList) 
	{
		parent = null;
		config = new ConfigEntry(prefix, name, parentName, namespace);
		this.isRoot = true;
		this.namespaces = elementsList;
		this.attributes = paramsList;
		this.line = -1;
		this.column = -1;
	}
	/**
	 * Checks the attributes, not the namespaces, for one with this name and value. A name such as
	 * "x:id" also requires prefix x, while a name with no prefix matches any prefix.
	 */
	private boolean hasNamespace(String name, String value) 
	{
		boolean result = false;
		String prefix = "";
		final int points = name.indexOf(":");
		
		if (points >= 0) 
		{
			prefix = name.substring(0, points);
			name = name.substring(points + 1);
		}
		
		for (int i = 0; i < attributes.size(); i++) 
		{
			final NamedParam np = (NamedParam) attributes.elementAt(i);
			
			if ((prefix.length() <= 0 || np.prefix.equals(prefix)) &&
					np.name.equals(name) && np.value.equals(value)) 
			{
				result = true;
				break;
			}
		}
		
		return result;
	}
	
	
	/**
	 * An empty string counts as numeric, because the loop never runs.
	 */
	private static boolean isNumeric(String str) 
	{
		boolean result = false;
		for (int i = 0; i < str.length(); i++) 
		{
			if (!Character.isDigit(str.charAt(i))) return result;
		}
		result = true;
		return result;
	}
	
	
	/**
	 * Builds the value digit by digit, so "42" gives 4 and then 42.
	 */
	private static int parseInt(String str) 
	{
		int num = 0;
		for (int i = 0; i < str.length(); i++)
		{
			num = 10 * num + (str.charAt(i) - '0');
		}
		return num;
	}
	
	
	/**
	 * Zero-based. It returns null past the end, and a negative index returns the first child.
	 */
	public final XmlElement getChildAt(int index) 
	{
		XmlElement child = firstChild;
		while (index > 0 && child != null) 
		{
			child = child.nextSibling;
			index--;
		}
		return child;
	}
	
	
	/**
	 * When flag is true, the first token is tested against this element itself and levelNode stays
	 * put. After that first step flag turns false, so each later step moves to a child. The method
	 * returns null when a step fails, and otherwise the node reached when the tokens run out; the
	 * tokenizer must hold at least one token.
	 */
	public final XmlElement selectPath(StringTokenizer stringtokenizer, boolean flag) 
	{
		XmlElement levelNode = this;
		XmlElement buffer = null;
		
		while (true) 
		{
			String step = stringtokenizer.nextToken();
			
			if (step.equals(".")) 
			{
				buffer = levelNode;
			} 
			else if (step.equals("..")) 
			{
				buffer = levelNode.parent;
			} 
			else 
			{
				String predicate = "";
				
				// A '[' without a later ']' makes substring throw.
				int i = step.indexOf("[");
				if (i >= 0) 
				{
					int j = step.indexOf("]", i);
					predicate = step.substring(i + 1, j).trim();
					step = step.substring(0, i).trim();
				}
				
				i = step.indexOf(":");
				if (i != -1) 
				{
					String uri = step.substring(0, i).trim();
					XmlElement e = levelNode;
					
					// The prefix is resolved against the namespaces of this element and its ancestors.
					findUri: while (true)
					{
						for (int j = 0; j < e.namespaces.size(); j++) 
						{
							final Namespace namespace = (Namespace) e.namespaces.get(j);
							
							if (namespace.prefix.equals(uri) || namespace.uri.equals(uri))
							{
								uri = namespace.uri;
								break findUri;
							}
						}
						
						if (e.parent != null) 
						{
							e = e.parent;
							continue;
						}
						
						uri = "";
						break;
					}
					
					// A prefix that no ancestor declares makes the whole path fail.
					if (uri.length() == 0) return null;
					
					if (!uri.endsWith("/")) 
					{
						uri += "/";
					}
					// Prefix a bound to urn:x turns "a:item" into "urn:x/item", the
					// namespace-plus-key form that matchesName accepts.
					step = uri + step.substring(i + 1).trim();
				}
				
				if (step.length() > 0 && flag && !levelNode.matchesName(step)) return null;
				
				// When the node has no children, the predicate is ignored and the plain-step
				// branch below runs.
				if (predicate.length() > 0 && levelNode.firstChild != null) 
				{
					// A 1-based position among the children that match the step. The range check
					// uses the count of all children, so "item[2]" stops at the second matching
					// child and yields null if there are fewer matches. With flag true, only [1]
					// passes.
					if (isNumeric(predicate)) 
					{
						int j = parseInt(predicate);
						if (j <= 0 || j > levelNode.childCount) return null;
						
						if (!flag) 
						{
							buffer = levelNode.firstChild;
							do 
							{
								if (buffer == null) break;
								
								if (buffer.matchesName(step)) j--;
								
								if (j != 0) 
								{
									buffer = buffer.nextSibling;
								} 
								else 
								{
									break;
								}
							} while (true);
						} 
						else if (j == 1) 
						{
							buffer = null;
						} 
						else 
						{
							return null;
						}
					} 
					else if (predicate.startsWith("@")) 
					{
						// Parses [@name='v']. For "@id='7'", name is "id", repeated quote
						// characters are stripped from both ends, and the value is "7". Without
						// '=', the predicate matches an attribute whose value is empty.
						String uri = "";
						i = predicate.indexOf("=", 1);
						String name;
						
						if (i > 1) 
						{
							name = predicate.substring(1, i).trim();
							i++;
							int prefixLen = predicate.length()-1;
							char quote = predicate.charAt(prefixLen);
							
							if (quote == '"' || quote == '\'') 
							{
								while (i < prefixLen && predicate.charAt(i) == quote) i++;
							}
							
							quote = predicate.charAt(prefixLen);
							
							if (quote == '"' || quote == '\'') 
							{
								while (prefixLen >= i && predicate.charAt(prefixLen) == quote) prefixLen--;
							}
							prefixLen++;
							uri = predicate.substring(i, prefixLen).trim();
						} 
						else 
						{
							name = predicate.substring(1).trim();
						}
						
						if (!flag) 
						{
							buffer = levelNode.firstChild;
							
							do 
							{
								if (buffer == null) break;
								
								if (buffer.matchesName(step) && buffer.hasNamespace(name, uri)) 
								{
									break;
								}
								buffer = buffer.nextSibling;
							} while (true);
						} 
						else 
						{
							if (!levelNode.hasNamespace(name, uri)) return null;
							
							buffer = null;
						}
					} 
					else if (predicate.startsWith("last()")) 
					{
						// last() picks the last matching child, and last()-n steps back n matching
						// children, so "item[last()-1]" picks the next-to-last one.
						int prefixLen = 0;
						i = predicate.indexOf("-");
						if (i >= 0) 
						{
							String offsetText = predicate.substring(i + 1).trim();
							if (!isNumeric(offsetText)) return null;
							prefixLen = parseInt(offsetText);
						}
						
						buffer = levelNode.lastChild;
						do 
						{
							if (buffer == null) break;
							
							if (buffer.matchesName(step)) 
							{
								if (prefixLen != 0) 
								{
									prefixLen--;
								} 
								else 
								{
									break;
								}
							}
							buffer = buffer.prevSibling;
						} while (true);
					} 
					else 
					{
						// Any other predicate form fails the path.
						return null;
					}
				} 
				else if (!flag) 
				{
					buffer = levelNode.firstChild;
					do 
					{
						if (buffer == null || buffer.matchesName(step)) break;
						buffer = buffer.nextSibling;
					} while (true);
				} 
				else 
				{
					buffer = null;
				}
			}
			if (!flag) levelNode = buffer;
			
			// Stops as soon as the tokens run out or no node was found.
			if (!stringtokenizer.hasMoreTokens() || levelNode == null) break;
			
			flag = false;
		}
		return levelNode;
	}
	
	
	public final String getName() 
	{
		return config.defaultValue;
	}
	/**
	 * Appends after lastChild, or puts the child at the front if firstChild exists without
	 * lastChild. A child still linked under another parent is not unlinked from it.
	 */
	public final void addChild(XmlElement child) 
	{
		child.parent = this;
		final XmlElement tail = lastChild;
		childCount++;
		
		if (firstChild == null || lastChild == null || tail == null) 
		{
			if (firstChild == null) 
			{
				lastChild = child;
				firstChild = child;
				child.nextSibling = null;
				child.prevSibling = null;
			}
			else
			{
				child.nextSibling = firstChild;
				firstChild.prevSibling = child;
				
				firstChild = child;
			}
		} 
		else 
		{
			final XmlElement next = tail.nextSibling;
			tail.nextSibling = child;
			child.prevSibling = tail;
			child.nextSibling = next;
			// lastChild moves only when the tail really was the last node.
			if (next == null) lastChild = child;
		}
	}
	/**
	 * An empty name or "*" matches any element. Otherwise the name is compared, ignoring case,
	 * with defaultValue, with key, or with description plus key, with a "/" inserted only when
	 * description is non-empty and lacks one: "urn:x" and "item" give "urn:x/item".
	 */
	public final boolean matchesName(String name) 
	{
		boolean result;
		
		if (name.length() == 0 || name.equals("*")) 
		{
			result = true;
		} 
		else 
		{
			final ConfigEntry c = config;
			if (!c.defaultValue.equalsIgnoreCase(name) && !c.key.equalsIgnoreCase(name)) 
			{
				String str1 = c.key;
				final boolean descFlag = c.description.length() > 0 && !c.description.endsWith("/");
				
				if (descFlag) str1 = (new StringBuilder("/")).append(str1).toString();
				
				if (!name.equalsIgnoreCase((new StringBuilder(String.valueOf(c.description))).append(str1).toString())) 
				{
					return false;
				}
			}
			result = true;
		}
		return result;
	}
	public final XmlElement findChild(String name) 
	{
		XmlElement buffer = firstChild;
		while (buffer != null) 
		{
			if (buffer.matchesName(name)) return buffer;
			buffer = buffer.nextSibling;
		}
		return null;
	}
	// config holds the prefix in name and the namespace URI in description (see matchesName)
	public final String getPrefix() 
	{
		return config.name;
	}
	public final String getNamespace() 
	{
		return config.description;
	}
	@Override
	public final Object clone() throws CloneNotSupportedException 
	{
		return super.clone();
	}
	
	/**
	 * Builds the path recursively from the root, so root "a" with child "b" gives "/a/b".
	 */
	public final String getPath() 
	{
		String parentPath = "";
		
		if (parent != null) 
		{
			parentPath = parent.getPath();
		}
		return (new StringBuilder(String.valueOf(parentPath))).append("/").append(config.defaultValue).toString();
	}
	public final XmlElement getParent() 
	{
		return parent;
	}
	public final int getChildCount() 
	{
		return childCount;
	}
	/**
	 * Returns a new Vector of the children in sibling order.
	 */
	public final Vector getChildren() 
	{
		final Vector children = new Vector(childCount);
		XmlElement node = firstChild;
		while (node != null) 
		{
			children.add(node);
			node = node.nextSibling;
		}
		return children;
	}
	public final String getText() 
	{
		return text.toString();
	}
}
