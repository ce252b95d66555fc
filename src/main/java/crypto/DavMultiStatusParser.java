/*
 * Parses a WebDAV multistatus XML reply as a state machine driven by parser callbacks: element
 * starts are handled in emitTagName, element ends in emitVirtualNode, and text goes into whichever
 * buffer target points at. skipDepth counts nesting inside elements the machine does not act on.
 * When response.enabled is set, each propstat yields one addEntry call with the href and five DAV
 * properties. Otherwise each child of prop becomes a DavProperty with its attributes, namespace
 * URI, inner text and the propstat status text.
 */
package crypto;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

final class DavMultiStatusParser extends XmlParser {
	// 0: outside, 1: in multistatus, 2: in response, 3: in propstat, 4: in prop
	private int state2;
	/**
	 * Depth inside elements being passed over; 0 means the next tag goes through the state switch.
	 * In state 4 it counts prop's children instead, so 1 marks a direct child of prop.
	 */
	private int skipDepth;
	/**
	 * Receives decoded text and CDATA attribute values; reset at every start tag, so only elements
	 * selected below collect text.
	 */
	private StringBuffer target;
	/**
	 * Non-null only while a prop child is read in non-enabled mode; feedChar copies characters
	 * into it.
	 */
	private StringBuffer rawXml;
	private ByteBuilder writer;
	/**
	 * Parallel lists: namespaceUris at index i is the URI for the prefix at index i, so both
	 * change together.
	 */
	private Vector namespacePrefixes = new Vector();
	private Vector namespaceUris = new Vector();
	private Vector savedAttributes;
	private WebDavResource response;
	private StringBuffer hrefBuf;
	private StringBuffer statusBuf;
	private StringBuffer descriptionBuf;
	private StringBuffer displayNameBuf = new StringBuffer();
	private StringBuffer languageBuf = new StringBuffer();
	private StringBuffer contentLength = new StringBuffer();
	private StringBuffer contentType = new StringBuffer();
	private StringBuffer lastModified = new StringBuffer();
	/**
	 * Property count when the current propstat opened; properties from this index on get its
	 * status text. Set to -1 after each propstat closes.
	 */
	private int propStart;
	@Override
	public final void onUnknownMarkup(String wildcard){
		// Removes this prefix, if tracked, from both lists at the same index.
		int i = namespacePrefixes.indexOf(wildcard);
		if (i>=0) {
			namespacePrefixes.removeElementAt(i);
			namespaceUris.removeElementAt(i);
		}
	}
	private String addCustomNamespace(String nsName) {
		String uniqueURI = "";
		// Returns the URI of the first response namespace with this prefix, or an empty string if
		// none matches.
		for (int j=0; j<response.getNamespaces().size(); j++) {
			Namespace ns = (Namespace)response.getNamespaces().get(j);
			if (ns.getPrefix().equals(nsName)){uniqueURI = ns.getUri();break;}
		}
		return uniqueURI;
	}
	private String ignoresBadAttributePrefixes() {
		// Rebuilds start-tag text: one xmlns:prefix="uri" per tracked prefix, then name="value"
		// per current attribute. It also saves a copy of the attributes for the matching end tag.
		StringBuffer sb = new StringBuffer();
		for (int j=0; j<namespacePrefixes.size();j++) {
			try{sb.append(" xmlns:").append((String)namespacePrefixes.elementAt(j)).append("=\"").append((String)namespaceUris.elementAt(j)).append("\"");}catch(Exception e){}
		}
		for (int k=0; k<attributes.size(); k++) {
			NamedParam nz = (NamedParam)attributes.elementAt(k);
			try{sb.append(nz.getName()).append("=\"").append(nz.getValue()).append("\"");}catch(CryptoException e2){onError(e2);}
		}
		savedAttributes = (Vector)attributes.clone();
		return sb.toString();
	}
	@Override
	public final void onNamespace(String prefix, String nsName){
		Vector nsl = response.getNamespaces();
		boolean found = false;
		// The response gets a namespace once per URI, whatever its prefix; the local lists key on
		// the prefix instead, and a re-declared prefix takes the new URI.
		for (int i=0; i<nsl.size(); i++){if (((Namespace)nsl.get(i)).getUri().equals(nsName)){found = true;}}
		if (!found){response.getNamespaces().add(new Namespace(nsName,prefix));}
		int z = namespacePrefixes.indexOf(prefix);
		if (z<0) {namespacePrefixes.addElement(prefix);namespaceUris.addElement(nsName);}else {namespaceUris.setElementAt(nsName,z);}
	}
	private static String findNode(String str) {
		// Second whitespace token of a status line, e.g. "HTTP/1.1 404 Not Found" gives "404";
		// with fewer tokens it stays "200".
		StringTokenizer s = new StringTokenizer(str);
		String value = "200";
		try{s.nextToken();value=s.nextToken();}catch(NoSuchElementException e){}
		return value;
	}
	private static String appendRaw(String value) {
		// Text after the second token: for "HTTP/1.1 404 Not Found", p is "404" at index 9, so the
		// result is substring(13), "Not Found". With nothing after the code it stays "OK".
		StringTokenizer s = new StringTokenizer(value);
		String q = "OK";
		try{s.nextToken();String p = s.nextToken();int t = value.indexOf(p);if (t+p.length()<value.length()){q=value.substring(t+p.length()+1);}}catch(NoSuchElementException e){}
		return q;
	}
	private void emitVirtualNode(String taker, String localName, String fullName) {
		// Runs the switch when no skipped element is open, or when in prop, where skipDepth tracks
		// prop's children.
		if (skipDepth<=0||state2==4) {
			switch (state2) {
				case 4:
			          // Depth 0 in state 4 means this end tag closes prop itself.
			          if (skipDepth==0) {state2 = 3;break;} 
			          skipDepth--;
			          // Reaching 0 means a direct child of prop has just closed.
			          if (skipDepth==0) {
			        	  String keyname = taker + localName;
			        	  try{if (response.enabled){
			        		  // Each recognised live property keeps the buffer that collected its
			        		  // text; other names are ignored.
			        		  if (keyname.equals("DAV:displayname")){
			        			  displayNameBuf = target;
			        		  } else if (keyname.equals("DAV:getcontentlanguage")) {
			        			  languageBuf = target;
			        		  } else if (keyname.equals("DAV:getcontentlength")) {
			        			  contentLength = target;
			        		  } else if (keyname.equals("DAV:getcontenttype")) {
			        			  contentType = target;
			        		  } else if (keyname.equals("DAV:getlastmodified")) {
			        			  lastModified = target;
			        		  }
			        	  } else{int i = response.getPropertyCount();
			        		  response.handleRedirect(i+1);
			        		  DavProperty davProperty = response.processBody(i);
			        		  String str = "";
			        		  for (int j = 0; j<savedAttributes.size(); j++) {
			        			  if (j>0){str += " ";}
			        			  NamedParam attr = (NamedParam)savedAttributes.get(j);
			        			  str += attr.getPrefix() + ":" + attr.getName() + "=\"" + attr.getValue() + "\"";
			        		  }
			        		  savedAttributes.clear();
			        		  String prefix = fullName.indexOf(":")>=0?fullName.substring(0,fullName.indexOf(":")):"";
			        		  davProperty.setAttribute(str);
			        		  davProperty.setName(localName);
			        		  davProperty.setNamespace(addCustomNamespace(prefix));
			        		  String s2 = rawXml.toString();
			        		  // Text between the first '>' and the last '<' is taken as the body;
			        		  // if rawXml holds only "<a:x/>", gtPos is 6 and ltPos 0, so nothing
			        		  // is set.
			        		  int gtPos = s2.indexOf(">")+1;
			        		  int ltPos = s2.lastIndexOf("<");
			        		  if (gtPos>0 && ltPos>gtPos) {
			        			  davProperty.setLang(s2.substring(gtPos,ltPos));
			        		  }
			        		  // Clearing rawXml stops feedChar copying until the next prop child
			        		  // opens.
			        		  rawXml = null;
			        	  }}catch(CryptoException e2){
			        	  }
			          }
			          break;
				case 1:
					state2 = 0;
					break;
				case 2:
					state2 = 1;
					// In non-enabled mode each response end calls checkResponseStatus on it.
					if (!response.enabled){
						WebDavResource current = response;
						hrefBuf.toString();
						writer.toString();
						current.checkResponseStatus();
					}
					// Dropping writer stops feedChar copying between responses.
					writer = null;
					hrefBuf = null;
					break;
				case 3:
					state2 = 2;
					// One entry per propstat; properties that did not appear are passed as empty
					// strings.
					if (response.enabled) {
						response.addEntry(hrefBuf.toString(),displayNameBuf.toString(),languageBuf.toString(),contentLength.toString(),contentType.toString(),lastModified.toString());
					} else {
						try {
							String valueStatus = findNode(statusBuf.toString());
			        	    String rawText = appendRaw(statusBuf.toString());
			        	    String valueFinal = "";
			        	    // Status text stands alone for 200 or an empty description; otherwise
			        	    // the description is appended, giving e.g. "Not Found: gone".
			        	    if (valueStatus.equals("200")||descriptionBuf.length()<=0){valueFinal = rawText;}else {valueFinal = rawText + ": " + descriptionBuf.toString();}
			        	    // Only properties created since this propstat opened are updated, and
			        	    // only if a status element supplied text.
			        	    if (propStart>=0 && statusBuf.length()>0) {
			        	    	for (int p = propStart; p<response.getPropertyCount(); p++) {
			        	    		DavProperty q = response.processBody(p);
			        	    		q.setValue(valueFinal);
			        	    	}
			        	    }
						}catch(CryptoException e){}
					}
					// New buffers are needed because enabled mode stored target buffers by
					// reference in these fields.
					displayNameBuf = new StringBuffer();
					languageBuf = new StringBuffer();
					contentLength = new StringBuffer();
					contentType = new StringBuffer();
					lastModified = new StringBuffer();
					propStart = -1;
					statusBuf = new StringBuffer();
					break;
			}
		} else {
			skipDepth--;
		}
	}
	@Override
	public final void emitTagName(String taker, String localName, String fullName, boolean quickClose){
		target = null;
		// Inside a skipped element only the depth grows; in prop the switch still runs so depth
		// counts prop's children.
		if (skipDepth>0 && state2!=4) {skipDepth++;}else {
			String s = taker + localName;
			switch (state2) {
				case 0:
					// Any other top-level element is skipped with everything inside it.
					if (s.equals("DAV:multistatus")) {state2 = 1;} else {skipDepth++;}
			        break;
				case 1:
					if (s.equals("DAV:response")) {
						state2 = 2;
						// A new response clears earlier properties and starts the href buffer and
						// writer, with the writer seeded by the rebuilt start tag.
						response.clearProperties();
						writer = new ByteBuilder();
						hrefBuf = new StringBuffer();
						writer.appendString("<").appendString(fullName).appendString(ignoresBadAttributePrefixes()).appendString(">");
					}else{skipDepth++;}
					break;
				case 2:
					// href collects text but still counts in skipDepth, so its end tag only
					// decrements; propstat enters state 3 with no depth step.
					if (s.equals("DAV:href")){target = hrefBuf;}else{
						if (s.equals("DAV:propstat")){state2=3;propStart=response.getPropertyCount();statusBuf=new StringBuffer();descriptionBuf=new StringBuffer();break;}
					}
					skipDepth++;
					break;
				case 3:
					if (s.equals("DAV:status")){target=statusBuf;}else{
						// prop enters state 4 with no depth step; status and responsedescription
						// set target and count like skipped children.
						if (s.equals("DAV:prop")){state2 = 4; break;} else if (s.equals("DAV:responsedescription")){target=descriptionBuf;}
					}
					skipDepth++;
					break;
				case 4:
					// Only direct children of prop are examined; deeper tags just add depth.
					if (skipDepth==0) {
						if (response.enabled){
							if (s.equals("DAV:displayname")){target=new StringBuffer();}else if (s.equals("DAV:getcontentlanguage")){target=new StringBuffer();}else if (s.equals("DAV:getcontentlength")){target=new StringBuffer();}else if (s.equals("DAV:getcontenttype")){target=new StringBuffer();}else if (s.equals("DAV:getlastmodified")){target=new StringBuffer();}
						} else {
							// Non-enabled mode starts capturing raw XML with the rebuilt start
							// tag, closed by "/>" for an empty element.
							rawXml = new StringBuffer();
							rawXml.append("<").append(fullName).append(ignoresBadAttributePrefixes()).append(quickClose?"/>":">");
						}
					}
					skipDepth++;
			}
		}
	}
	@Override
	protected final void feedChar(char u) {
		if (rawXml!=null){rawXml.append(u);}
		if (writer!=null){writer.appendInt(u);}
		super.feedChar(u);
	}
	@Override
	public final void transformEntity(String entity, StringBuffer output) {
		// Handles the five predefined XML entities and decimal references, e.g. "#65" gives 'A'.
		// Anything else, including "#x41", which fails decimal parsing, is written back as "&" +
		// entity + ";".
		output.setLength(0);
		if (entity.equals("lt")){
			output.append("<");
		} else if (entity.equals("gt")){
			output.append(">");
		} else if (entity.equals("amp")){
			output.append("&");
		} else if (entity.equals("apos")){
			output.append("'");
		} else if (entity.equals("quot")){
			output.append("\"");
		} else if (entity.startsWith("#")){
			try{output.append((char)Integer.parseInt(entity.substring(1)));}catch(Exception e){}
		}
		if (output.length()==0){output.append("&"+entity+";");}
	}
	@Override
	public final void emitDecodedText(String data){
		if (target!=null){target.append(data);}
	}
	@Override
	public final void emitAttribute(String type, String data){
		// Only CDATA-typed attribute values reach the text target.
		if (target!=null && type.equals("CDATA")){target.append(data);}
	}
	@Override
	public final void emitEndTag(String taker, String localName, String fullName){
		emitVirtualNode(taker,localName,fullName);
	}
	protected DavMultiStatusParser(WebDavResource response){
		super(null,null);
		this.response = response;
	}
}
