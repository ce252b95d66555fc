/*
 * Converts between MessageDetails and XMPP-style message stanza strings. buildXml builds a DOM for
 * one of nine stanza shapes chosen by xtype, and serializes it with the transformer from
 * ElteroMessagingService. It then cuts the text to start at "<message". parseMessage goes the
 * other way: it prefixes an XML declaration and parses through parseDocument, which refuses
 * DOCTYPE declarations. It then copies root attributes and child elements into a fresh
 * MessageDetails by substring matches on their names. Failures are logged and give null, or a
 * partly filled result.
 */
package com.eltero.eltero.util;

import com.eltero.eltero.service.ElteroMessagingService;
import com.eltero.eltero.service.MessageDetails;

import java.io.StringReader;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public final class MessageXml
{
	/**
	 * xtype picks the stanza shape. 0 and 1 send a body with an event request. 2 sends a body
	 * only. 3 sends the avatar file. 4 to 7 send event notices about md.id. 8 sends a group notice
	 * to a room: the subject, the activity (command, member, membertype) and the group's avatar
	 * file, each when md holds it. Any other value, or any exception, returns null.
	 */
	public static String buildXml(MessageDetails md, int xtype)
	{
		// Stays false for any xtype outside 0 to 8, so nothing is serialized and the method
		// returns null.
		boolean isValid;
		
		// format xml message string 
		String logItem = "_resolverXml #xmltype: "+xtype+"#e: "+md.body;
		DebugLog.logDebug();

		try
		{
			// Creates a new instance of a Document
			DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docBuilderFactory.newDocumentBuilder();
			
			Document message = docBuilder.newDocument();
			message.setXmlStandalone(true);
			
			isValid = false;
			
			switch(xtype)
			{
			// xtypes 1 and 0 share this branch, giving a message with a body and an x element that
			// requests all four event notices.
			case 1:
			case 0 :
				isValid = true;
		 		Node messageEl = message.createElement("message");
		 		((Element) messageEl).setAttribute("to", md.to);
		 		((Element) messageEl).setAttribute("id", md.id);
		 		((Element) messageEl).setAttribute("type", md.type);
		 		
		 		Node bodyEl = message.createElement("body");
		 		// Text content is escaped when serialized, so markup characters in the body stay
		 		// text.
		 		bodyEl.setTextContent(md.body);

		 		Node xEl = message.createElement("x");
		 		((Element) xEl).setAttribute("xmlns", "jabber:x:event");
		 		Node offlineEl = message.createElement("offline"); 
		 		((Element) xEl).appendChild(offlineEl);
		 		Node deliveredEl = message.createElement("delivered"); 
		 		((Element) xEl).appendChild(deliveredEl);
		 		Node displayedEl = message.createElement("displayed"); 
		 		((Element) xEl).appendChild(displayedEl);
		 		Node composingEl = message.createElement("composing"); 
		 		((Element) xEl).appendChild(composingEl);
		 			
		 		((Element) messageEl).appendChild(bodyEl);
		 		((Element) messageEl).appendChild(xEl);
		 		
		 		message.appendChild(messageEl);
			break;
			// Same message as xtypes 0 and 1, but without the x element, so no event notices are
			// requested.
			case 2 :
				isValid = true;
		 		Node messageEl1 = message.createElement("message");
		 		((Element) messageEl1).setAttribute("to", md.to);
		 		((Element) messageEl1).setAttribute("id", md.id);
		 		((Element) messageEl1).setAttribute("type", md.type);
		 		
		 		Node bodyEl1 = message.createElement("body");
				bodyEl1.setTextContent(md.body);
		 			
		 		((Element) messageEl1).appendChild(bodyEl1);
		 		message.appendChild(messageEl1);
			break;
			// No body; the fixed type "avatar" and the file attribute are what parseMessage reads
			// back into messageKind 0 and avatarFile.
			case 3 :
				isValid = true;
		 		Node messageE1 = message.createElement("message");
		 		((Element) messageE1).setAttribute("to", md.to);
		 		((Element) messageE1).setAttribute("id", md.id);
		 		((Element) messageE1).setAttribute("type", "avatar");
			    ((Element) messageE1).setAttribute("file", md.avatarFile);
				
		 		message.appendChild(messageE1);
	 		break;
			// xtypes 4 to 7 differ only in their one event child (offline, delivered, displayed,
			// composing). They carry no id or type attribute; the referenced message id goes in an
			// id element inside x.
			case 4 :
				isValid = true;
				Node messageE4 = message.createElement("message");
				((Element) messageE4).setAttribute("to", md.to);
				Node xE4 = message.createElement("x");
				((Element) xE4).setAttribute("xmlns", "jabber:x:event");
				Node offlineE4 = message.createElement("offline"); 
				xE4.appendChild(offlineE4);
				Node idE4 = message.createElement("id"); 
				idE4.setTextContent(md.id);
				xE4.appendChild(idE4);
				
				messageE4.appendChild(xE4);
				message.appendChild(messageE4);
			break;
			case 5 :
				isValid = true;
				Node messageEl5 = message.createElement("message");
				((Element) messageEl5).setAttribute("to", md.to);
				Node xEl5 = message.createElement("x");
				((Element) xEl5).setAttribute("xmlns", "jabber:x:event");
				Node deliveredEl5 = message.createElement("delivered"); 
				xEl5.appendChild(deliveredEl5);
				Node idEl5 = message.createElement("id"); 
				idEl5.setTextContent(md.id);
				xEl5.appendChild(idEl5);
				
				messageEl5.appendChild(xEl5);
				message.appendChild(messageEl5);
			break;
			case 6 :
				isValid = true;
				Node messageE6 = message.createElement("message");
				((Element) messageE6).setAttribute("to", md.to);
				Node xE6 = message.createElement("x");
				((Element) xE6).setAttribute("xmlns", "jabber:x:event");
				Node displayedE6 = message.createElement("displayed"); 
				xE6.appendChild(displayedE6);
				Node idE6 = message.createElement("id"); 
				idE6.setTextContent(md.id);
				xE6.appendChild(idE6);
				
				messageE6.appendChild(xE6);
				message.appendChild(messageE6);
			break;
			case 7 :
				isValid = true;
				Node messageE7 = message.createElement("message");
				((Element) messageE7).setAttribute("to", md.to);
		 		Node xE7 = message.createElement("x");
		 		((Element) xE7).setAttribute("xmlns", "jabber:x:event");
		 		Node composeE7 = message.createElement("composing"); 
		 		xE7.appendChild(composeE7);
		 		Node idE7 = message.createElement("id"); 
		 		idE7.setTextContent(md.id);
		 		xE7.appendChild(idE7);
		 			
		 		messageE7.appendChild(xE7);
		 		message.appendChild(messageE7);
			break;
			case 8 :
				isValid = true;
				// The message type is "groupchat", which parseMessage's type mapping does not
				// match, so messageKind keeps its prior value there.
				Element messageE8 = message.createElement("message");
				messageE8.setAttribute("to", md.to);
				messageE8.setAttribute("id", md.id);
				messageE8.setAttribute("type", "groupchat");
				if (md.subject != null)
				{
					Element subjectE8 = message.createElement("subject");
					subjectE8.setTextContent(md.subject);
					messageE8.appendChild(subjectE8);
				}
				// A non-null command alone decides whether the activity element, with member and
				// membertype, is written.
				if (md.command != null)
				{
					Element activityE8 = message.createElement("activity");
					activityE8.setAttribute("command", md.command);
					activityE8.setAttribute("member", md.member);
					activityE8.setAttribute("membertype", md.memberType);
					messageE8.appendChild(activityE8);
				}
				// avatarFile must be non-null; a null makes length() throw, and the outer catch
				// turns that into a null result. An empty string omits the avatar element.
				if (md.avatarFile.length() > 0)
				{
					Element avatarE8 = message.createElement("avatar");
					avatarE8.setTextContent(md.avatarFile);
					messageE8.appendChild(avatarE8);
				}
				message.appendChild(messageE8);
			break;
		}

			logItem = "_resolverXml isValid: "+isValid;
			DebugLog.logDebug();
			
			if(isValid)
			{
				// Convert DOM message to string message
				StringWriter stringWriter = new StringWriter(); 
				DOMSource source = new DOMSource(message);
				Transformer transformer = ElteroMessagingService.createTransformer();
				StreamResult streamResult = new StreamResult(stringWriter);
				transformer.transform(source, streamResult);
				String strMessage = stringWriter.getBuffer().toString();
				// Drops anything before the stanza, such as an XML declaration the transformer
				// writes, so callers receive only the message element.
				if(strMessage.contains("<message"))
				{
			 		strMessage = strMessage.substring(strMessage.indexOf("<message"));
				}
				
				logItem = "_resolverXml: "+strMessage;
				DebugLog.logDebug();

		 		return strMessage;
			}
		}
		catch (Exception e)
		{
			// Any failure in building or serializing falls through to the null return below.
			e.getMessage();
		}
        
		return null;
	}
	
	public static Document parseDocument(String xml)
	{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance(); 
		// incoming messages must not pull in external entities
		try
		{
			// The feature is parser-specific; if the parser rejects it, the exception is ignored
			// and parsing goes on with only the entity setting below.
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		}
		catch(Exception e)
		{
		}
		factory.setExpandEntityReferences(false);
		Document doc = null;
		 
		try
		{
		    DocumentBuilder builder = factory.newDocumentBuilder();
		    InputSource is = new InputSource();
		    // A character stream is used, so the text is read as given and the declared encoding
		    // is not used to decode bytes.
		    is.setCharacterStream(new StringReader(xml));
		    doc = builder.parse(is);
	    }
	    catch(Exception e)
	    {
			String logItem = "getDomElement Exception: "+e.getMessage();
			DebugLog.logError();
	    }

		return doc;
	}
	
	public static MessageDetails parseMessage(String xml)
	{
		MessageDetails md=new MessageDetails();

		// parse xml message string to DOM
		if(xml.startsWith("<message"))
		{
			String logItem = "_parseXml ["+xml+"]";
			DebugLog.logDebug();
	   
	    String xmlVersion="<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	    MessageXml mr1=new MessageXml();
	    Document mm=mr1.parseDocument(xmlVersion+xml);
	    // The declaration is not a child node, so the document's first child is the message root;
	    // a failed parse gives null and skips all copying.
	    Node message = mm != null ? mm.getFirstChild() : null;
    	if(message!=null&&message.getNodeType()==Node.ELEMENT_NODE)
    	{
    		NamedNodeMap attributes = message.getAttributes();
    		for(int y=0;y<attributes.getLength();y++)
    		{
    			Node element = attributes.item(y);
    			if(element!=null&&element.getNodeType()==Node.ATTRIBUTE_NODE)
    			{
    				// Names are matched by substring, and the first match in the order to, from,
    				// id, type, file, avatar, bothway wins.
    				if(element.getNodeName().contains("to"))
    				{
    					md.to=element.getNodeValue();
    					// "user@host/res" gives toName "user" and domain "host". An address
    					// without "@" makes substring throw, and nothing here catches it.
    					md.toName=md.to.substring(0,md.to.indexOf("@"));
    					if(md.to.contains("/"))
    					{
    						md.domain=md.to.substring(md.to.indexOf("@")+1,md.to.indexOf("/"));
    					}
    					else
    					{
    						md.domain=md.to.substring(md.to.indexOf("@")+1,md.to.length());
    					}
    				}
    				else if(element.getNodeName().contains("from"))
    				{
    					md.from=element.getNodeValue(); // contact id
    					md.fromName=md.from.substring(0,md.from.indexOf("@")); // contact name
    					if(md.from.contains("/"))
    					{
    						// Both to and from write domain, so the attribute processed last
    						// decides it.
    						md.domain=md.from.substring(md.from.indexOf("@")+1,md.from.indexOf("/")); // contact domain
    					}
    					else
    					{
    						md.domain=md.from.substring(md.from.indexOf("@")+1,md.from.length()); // contact domain
    					}
    				}
    				else if(element.getNodeName().contains("id"))
    				{
    					md.id=element.getNodeValue();
    				}
    				else if(element.getNodeName().contains("type"))
    				{
    					md.type=element.getNodeValue();
    					// chat gives 1, normal and avatar give 0, group gives 2 and error gives
    					// 99. Any other type leaves messageKind unchanged.
    					if(md.type.compareToIgnoreCase("chat")==0)
   						{
    						md.messageKind=1;
   						}
    					else if(md.type.compareToIgnoreCase("normal")==0)
    					{
    						md.messageKind=0;
    					}
    					else if(md.type.compareToIgnoreCase("avatar")==0)
    					{
    						md.messageKind=0;
    					}
        				else if(md.type.compareToIgnoreCase("group")==0)
    					{
    						md.messageKind=2; // type="group"
    					}
    					else if(md.type.compareToIgnoreCase("error")==0)
    					{
    						md.messageKind=99;
    					}
    				}
    				else if(element.getNodeName().contains("file"))
    				{
    					md.avatarFile=element.getNodeValue();
    				}
    				else if(element.getNodeName().contains("avatar"))
    				{
    					md.avatarFile=element.getNodeValue();
    				}
    				else if(element.getNodeName().contains("bothway"))
    				{
    					md.bothway=element.getNodeValue();
    				}
    				else
    				{
    					logItem = "_parseXml 1 unknown attribute:"+element.getNodeName();
    					DebugLog.logDebug();
    				}
    			}
    			else
    			{
    				logItem = "_parseXml 1 error element[atts]:"+element.getNodeName();
					DebugLog.logDebug();
    			}
    		}
    		
    		// Children are read after attributes, so an id or avatar found here overwrites the
    		// attribute value. Whitespace text nodes go to the logging branch.
    		NodeList children=message.getChildNodes();
    		for(int z=0;z<children.getLength();z++)
    		{
        		Node element = children.item(z);
        	    if(element!=null && element.getNodeType()==Node.ELEMENT_NODE)
        	    {
    				if(element.getNodeName().contains("body"))
    				{
    					md.body=element.getTextContent();
        			}
				    else if(element.getNodeName().contains("subject"))
				    {
    					md.subject=element.getTextContent();
				    }
				    else if(element.getNodeName().contains("avatar"))
				    {
    					md.avatarFile=element.getTextContent();
				    }
				    else if(element.getNodeName().contains("activity"))
				    {
    					md.activity=element.getTextContent();
					    // Each activity attribute is copied only when present, so absent ones
					    // leave the earlier field values.
					    if(element.getAttributes().getNamedItem("command")!=null)
   						{
					    	md.command=element.getAttributes().getNamedItem("command").getNodeValue();
    					}
					    if(element.getAttributes().getNamedItem("member")!=null)
    					{
					    	md.member=element.getAttributes().getNamedItem("member").getNodeValue();
    					}
					    if(element.getAttributes().getNamedItem("membertype")!=null)
    					{
					    	md.memberType=element.getAttributes().getNamedItem("membertype").getNodeValue();
    					}
    				}
				    else if(element.getNodeName().contains("x"))
    				{
    					NodeList elItems=element.getChildNodes();
    					for(int zz=0;zz<elItems.getLength();zz++)
    					{
    						Node elItem = elItems.item(zz);
    						if(elItem!=null&&elItem.getNodeType()==Node.ELEMENT_NODE)
    						{
    							if(elItem.getNodeName().contains("offline"))
    							{
    								md.offline=true;
    							}
    							else if(elItem.getNodeName().contains("delivered"))
    							{
    								md.delivered=true;
    							}
    							else if(elItem.getNodeName().contains("displayed"))
    							{
    								md.displayed=true;
    							}
    							else if(elItem.getNodeName().contains("composing"))
    							{
    								md.composing=true;
    							}
    							else if(elItem.getNodeName().contains("id"))
    							{
    								md.id=elItem.getTextContent();
    							}
    							else if(elItem.getNodeName().contains("invite"))
    							{
    								// The invite element must carry a from attribute and have a
    								// child node. The reason is read only when that first child is
    								// a reason element, not a whitespace text node.
    								md.inviteFrom=elItem.getAttributes().getNamedItem("from").getNodeValue();
    								Node firstChild = elItem.getFirstChild();
    								if(firstChild.getNodeName().contains("reason"))
    								{
    									md.inviteReason=firstChild.getTextContent();
    								}
    							}
    							else if(elItem.getNodeName().contains("status"))
    							{
    								md.statusCode=elItem.getAttributes().getNamedItem("code").getNodeValue();
								}
								else
								{
									logItem = "_parseXml x unknown element:"+elItem.getNodeName();
									DebugLog.logDebug();
								}
							}
	    					else
	    					{
	    						logItem = "_parseXml x error element[elItems]:"+elItem.getNodeName();
	    						DebugLog.logDebug();
	    					}
    					}
					}
				    else if(element.getNodeName().contains("delay"))
				    {
				    	// stamp is an ISO-8601 UTC time such as yyyy-MM-ddTHH:mm:ssZ
					    String strDate=element.getAttributes().getNamedItem("stamp").getNodeValue();
						logItem = "_parseXml delay element:"+element.getNodeName()+" stamp:"+strDate;
						DebugLog.logDebug();

						// "yyyy-MM-ddTHH:mm:ssZ" becomes "yyyy-MM-dd HH:mm:ss+0000" so the RFC 822
						// zone pattern can parse it. Stamps with fractional seconds or a colon
						// offset fail here, are logged, and leave delayEpoch unchanged.
						strDate=strDate.replace("T", " ").replace("Z", "+0000");
					    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");
					    Date date;
					    try
					    {
					    	date = sdf.parse(strDate);
					    	// Milliseconds are truncated to whole seconds, matching the
					    	// epoch-second convention used elsewhere.
					    	md.delayEpoch=(long) (date.getTime()/1000);
							logItem = "_parseXml delay element:"+element.getNodeName()+" epoch:"+md.delayEpoch;
							DebugLog.logDebug();
					    }
					    catch(Exception e)
					    {
							logItem = "_parseXml Exception: "+e.getMessage();
							DebugLog.logError();
					    }
    				}
					else
					{
						logItem = "_parseXml unknown element:"+element.getNodeName();
						DebugLog.logDebug();
					}
        	    }
    			else
    			{
					logItem = "_parseXml error element[childMsg]:"+element.getNodeName();
					DebugLog.logDebug();
    			}
    		}
    	}
		}

		// Fields not found in the stanza keep whatever values MessageDetails starts with.
		return md;
	}
}
