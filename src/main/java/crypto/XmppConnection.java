package crypto;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * XMPP client: stream negotiation, TLS and compression, SASL and IQ authentication, roster,
 * presence, messages and in-band bytestream file transfer.
 */
public class XmppConnection extends FileOutput implements LogListener {
    private static String closeStreamTag = "</stream:stream>";
    private static byte[] closeStreamBytes = Base64Codec.stringToBytes(closeStreamTag);

    private static final String[] noStrings = new String[0];
    private static final String[] saslResultNames = new String[] { "success", "challenge", "failure" };
    private static final String[] saslResultNamespaces = new String[] { "urn:ietf:params:xml:ns:xmpp-sasl", "urn:ietf:params:xml:ns:xmpp-sasl", "urn:ietf:params:xml:ns:xmpp-sasl" };
    private static final String[] saslFinalNames = new String[] { "success", "failure" };
    private static final String[] saslFinalNamespaces = new String[] { "urn:ietf:params:xml:ns:xmpp-sasl", "urn:ietf:params:xml:ns:xmpp-sasl" };
    private static final String[] saslChallengeNames = new String[] { "success", "challenge", "failure" };
    private static final String[] saslChallengeNamespaces = new String[] { "urn:ietf:params:xml:ns:xmpp-sasl", "urn:ietf:params:xml:ns:xmpp-sasl", "urn:ietf:params:xml:ns:xmpp-sasl" };
    private static final String[] gssapiResultNames = new String[] { "success", "challenge", "failure" };
    private static final String[] gssapiResultNamespaces = new String[] { "urn:ietf:params:xml:ns:xmpp-sasl", "urn:ietf:params:xml:ns:xmpp-sasl", "urn:ietf:params:xml:ns:xmpp-sasl" };
    private static final String[] streamErrorNames = new String[] { "stream:error" };
    private static final String[] streamNamespaces = new String[] { "http://etherx.jabber.org/streams" };

    private static final String[] presenceShowKeys = new String[] { "offline", "chat", "away", "xa", "dnd" };
    private static final String[] presenceStatusTexts = new String[] { "Offline.", "Available for Chat.", "Away.", "Extended Away.", "Do Not Disturb." };
    private static final String[] authMechanisms = new String[] { "SASL/DIGEST-MD5", "AuthIQ/Digest", "SASL/PLAIN", "AuthIQ/Plaintext", "SASL/NTLM", "SASL/GSSAPI", "SASL/X-FACEBOOK-PLATFORM", "SASL/X-MESSENGER-OAUTH2", "SASL/EXTERNAL" };
    static final String[] subscriptionTypes = new String[] { "none", "to", "from", "both", "remove" };
    private static final String[] messageTypes = new String[] { "normal", "chat", "groupchat", "headline", "error" };

    private XmlStreamHandler writer;
    private XmlStreamHandler reader;
    private XmlParser parser;
    private XmlParser htmlTagState;
    private boolean streamOpen;
    private boolean rosterReceived;
    private int streamVersion;
    private boolean bindRequired;
    private boolean sessionRequired;
    private boolean mechanismsDone;
    private boolean ignorePresence;
    private boolean retrieveRoster;
    private boolean useCompression;
    private boolean tlsRequired;

    private UserHostPath account;
    private String authorizationIdentity;
    private String serverName;
    private String streamDomain;
    private boolean serverOverridden;
    private String customDomain;
    private String password;
    private String serverSignature;

    private String streamId;
    private int presenceIndex;
    private String presenceStatus;
    private boolean presenceAvailable;
    private String[] authMethods;
    private String[] defaultAuthMethods;
    private Vector supportedMechanisms;
    private Vector compressionMethods;
    private Hashtable rosterItems;
    // roster entries
    private Vector buddies;
    private StringBuffer statusMessage;
    private String pendingText;
    private String lastStanza;
    private String lastTextOutput;
    private String previousText;
    private String messageFrom;
    private String delayStamp;

    private StringBuffer plainText;
    private StringBuffer rawXml;
    private boolean parseHtml;
    private boolean preformatted;
    private String fireAsMessageTypes;
    private int sequenceNumber;
    private int iqCounter;
    private int messageCounter;
    private String lastId;
    private boolean featuresReceived;
    private boolean awaitingResponse;
    private String[] awaitingNames;
    private String[] awaitingNamespaces;
    private boolean respondToSubscribe;
    private StreamCodec compressor;
    private ServerCallback listener4;

    private String accessToken;
    private String appId;
    private boolean escapeNames;
    private String userData;
    private String fileSaveDir;
    private InputStream inputStream;
    private String transferTarget;
    private OutputStream fileOutput;
    private boolean overwriteFiles;

    private Vector transfers;

    /**
     * Size of each file data block.
     */
    private int blockSize;
    private boolean receiptsEnabled;
    private String receiptId;

    public XmppConnection(Object base, Object config) {
        super(base, config);
        writer = null;
        reader = null;
        parser = null;
        htmlTagState = null;
        streamOpen = false;
        rosterReceived = false;
        streamVersion = 0;
        bindRequired = false;
        sessionRequired = false;
        mechanismsDone = false;
        ignorePresence = false;
        retrieveRoster = true;
        useCompression = false;
        tlsRequired = false;
        account = new UserHostPath("", "", "");
        authorizationIdentity = "";
        serverName = "";
        streamDomain = "";
        serverOverridden = false;
        customDomain = "";
        password = "";
        serverSignature = "";
        streamId = "";
        presenceIndex = 1;
        presenceStatus = presenceStatusTexts[1];
        presenceAvailable = false;
        authMethods = authMechanisms;
        defaultAuthMethods = new String[] { "AuthIQ/Digest", "AuthIQ/Plaintext" };
        supportedMechanisms = new Vector();
        compressionMethods = new Vector();
        rosterItems = new Hashtable();
        buddies = new Vector();
        statusMessage = new StringBuffer();
        pendingText = "";
        lastStanza = "";
        lastTextOutput = "";
        previousText = "";
        messageFrom = "";
        delayStamp = "";
        plainText = null;
        rawXml = null;
        parseHtml = false;
        preformatted = false;
        fireAsMessageTypes = "";
        sequenceNumber = 0;
        iqCounter = 0;
        messageCounter = 0;
        lastId = "";
        featuresReceived = false;
        awaitingResponse = false;
        awaitingNames = null;
        awaitingNamespaces = null;
        respondToSubscribe = true;
        compressor = null;
        listener4 = null;
        accessToken = "";
        appId = "";
        escapeNames = true;
        userData = "";
        fileSaveDir = "";
        inputStream = null;
        transferTarget = "";
        fileOutput = null;
        overwriteFiles = false;
        transfers = new Vector();
        blockSize = 4096;
        receiptsEnabled = false;
        receiptId = "";
        if ((base instanceof ServerCallback)) {
            listener4 = ((ServerCallback) base);
        }

        charsetSettings.setSecondaryEncoding("utf-8");
        charsetSettings.setPrimaryEncoding("utf-8");
        writer = new XmlStreamHandler(null, config);
        writer.disableNamespaceTracking();
        reader = new XmlStreamHandler(this, config);
        reader.disableNamespaceTracking();
        parser = new XmlParser(null, config);
        parser.disableNamespaceTracking();
        htmlTagState = new XmlParser(this, config);
        htmlTagState.disableNamespaceTracking();

        try {
            setResource("IP*Works! XMPP Agent");
            setTcpKeepAlive(true);
            setTimeout(20);
            setServerHost("");
            setConnectionMode(!sslSupported ? 3 : 2);
            setRemotePort(sslSupported && requestedMode == 1 ? 5223 : 5222);
            resetSession();
        } catch (CryptoException ignored) {
        }
    }

    private void resetSession() {
        reader.reset();
        reader.setBuildDom(false);
        reader.setValidating(true);
        writer.reset();
        writer.setBuildDom(false);
        writer.setValidating(true);
        parser.reset();
        parser.setCaching(true);
        parser.setBuildDom(true);
        streamId = "";
        streamVersion = 0;
        bindRequired = false;
        sessionRequired = false;
        tlsRequired = false;
        mechanismsDone = false;
        featuresReceived = false;
        iqCounter = 0;
        lastId = "";
        lastStanza = "";
        awaitingResponse = false;
        streamOpen = false;
        rosterReceived = false;
        supportedMechanisms.setSize(0);
        compressionMethods.setSize(0);
    }

    private static String[] parseAuthMethods(String src) {
        String[] result;
        if (src.equals("*"))
            result = authMechanisms;
        else {
            String[] items = Base64Codec.splitWithTrim(src, ",", true);
            Vector value = new Vector();
            for (int i = 0; i < items.length; ++i) {
                String method = items[i];
                for (int j = 0; j < authMechanisms.length; ++j)
                    if (method.equalsIgnoreCase(authMechanisms[j]))
                        value.add(authMechanisms[j]);
            }
            result = (String[]) value.toArray(new String[0]);
        }
        return result;
    }

    private UserHostPath toJid(String user) {
        return new UserHostPath(user, getServerName());
    }

    private void setDefaultAuthMethods(String newValue) {
        defaultAuthMethods = parseAuthMethods(newValue);
    }

    private void openStream() {
        sendRaw("<?xml version='1.0'?><stream:stream to='" + getStreamDomain() + "' xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' version='1.0'>");
        streamOpen = true;
        synchronized (lock) {
            while (!(rosterReceived && featuresReceived))
                sleepRemaining();
        }
    }

    private void sendXml(String data) {
        sendAndAwait(data, noStrings, noStrings);
    }

    private void closeStream() {
        if (streamOpen) {
            writer.setValidating(false);
            reader.setValidating(false);
            sendRaw(closeStreamTag);
            streamOpen = false;
            if (compressor != null) {
                compressor.close();
                compressor = null;
            }
        }
    }

    private void sendRaw(String str) {
        throwPendingErrorOrWarning();
        synchronized (lock) {
            try {
                writer.feedString(str);
            } finally {
                writer.reset();
            }
            if (isConnected()) {
                onErrorCodeOverride(0, str);
                lastStanza = "";
                if (compressor != null) {
                    byte[] tmpArray = charsetSettings.encodeString(str);
                    writeData(compressor.deflate(tmpArray, tmpArray.length));
                } else
                    writeData(charsetSettings.encodeString(str));
            }
        }
    }

    private static String escapeXml(String src) {
        StringBuffer output = new StringBuffer();
        for (int i = 0; i < src.length(); ++i) {
            char ch = src.charAt(i);
            switch (ch) {
                case '&':
                    output.append("&amp;");
                    break;
                case '<':
                    output.append("&lt;");
                    break;
                case '>':
                    output.append("&gt;");
                    break;
                case '\'':
                    output.append("&apos;");
                    break;
                case '\"':
                    output.append("&quot;");
                    break;
                default:
                    output.append(ch);
                    break;
            }
        }
        return output.toString();
    }

    private void parseRoster() {
        try {
            rosterItems.clear();
            parser.checkXPath("/iq/query");
            int count = parser.getChildren().size();
            for (int i = 1; i <= count; ++i) {
                parser.checkXPath("/iq/query/[" + i + "]");
                String key = parser.getNodeName();
                if ((!(key.equalsIgnoreCase("instructions")))
                        && (!(isElement("x", "jabber:x:data"))))
                    NetUtils.putEntry(rosterItems, key, new StringPair(key, parser.getNodeText()));
            }
        } catch (CryptoException reparse) {
            String msg = "XML data is invalid: " + CryptoException.messageOf(reparse);
            throw new CryptoException(603, msg);
        }
    }

    private void enableCompression() {
        for (int i = 0; i < compressionMethods.size(); ++i)
            if (Base64Codec.equalsIgnoreCaseOf("zlib", (String) compressionMethods.elementAt(i))) {
                sendXml("<compress xmlns='http://jabber.org/protocol/compress'><method>zlib</method></compress>");
                compressor = new StreamCodec();
                resetSession();
                openStream();
            }
    }

    private StreamHolder findTransfer(String sessionId, boolean compareSid, int transferStage) {
        StreamHolder result = null;
        for (int i = 0; i < transfers.size(); ++i) {
            StreamHolder s = (StreamHolder) transfers.get(i);
            if ((((!(compareSid)) && (s.iqId.equals(sessionId)))
                    && ((transferStage == -1) || (s.stage == transferStage)))
                    || (((compareSid) && (s.sid.equals(sessionId)))
                    && ((transferStage == -1) || (s.stage == transferStage)))) {
                result = s;
                break;
            }
        }
        return result;
    }

    private EntryHeader findBuddy(UserHostPath Jid) {
        EntryHeader buddy = null;
        for (int i = 0; i < buddies.size(); ++i)
            if (getBuddy(i).equals(Jid)) {
                buddy = getBuddy(i);
                break;
            }
        return buddy;
    }

    private void setBuddy(int idx, EntryHeader value) {
        ensureBuddy(idx);
        buddies.setElementAt(value, idx);
    }

    private void fireFileData(int transferStage, String sessionId, String targetJid, long totalTransferred, int percentDone, byte[] fileData, boolean[] cancel) {
        if (listener4 != null)
            listener4.onDataBlock(transferStage, sessionId, targetJid, totalTransferred, percentDone, fileData, cancel);
    }

    private void finishTransfer(StreamHolder transfer, String targetJid, boolean finished, boolean forceClosure) {
        closeTransfer(transfer, targetJid, finished, forceClosure, true);
    }

    private void closeTransfer(StreamHolder transfer, String targetJid, boolean finished, boolean forceClosure, boolean notifyPeer) {
        if (transfer == null)
            return;
        try {
            if (transfer.opened) {
                transfer.opened = false;
                transfer.iqId = nextId();
                if (notifyPeer) {
                    String targetUri = (targetJid.length() > 0) ? targetJid : getStreamDomain();
                    sendRaw("<iq from='" + account.fullAddress + "' to='" + escapeXml(targetUri) + "' id='" + transfer.iqId + "' type='set'><close xmlns='http://jabber.org/protocol/ibb' sid='" + transfer.sid + "'/></iq>");
                }
            }
        } catch (CryptoException ignoredClose) {
        }
        try {
            try {
                transfer.closeStreams(closeStreamAfterTransfer);
            } catch (IOException reason) {
                // a failed close never counts as a completed transfer
                finished = false;
                if (forceClosure)
                    throw new CryptoException(reason);
            }
        } finally {
            int transferStage = transfer.stage;
            String sessionId = transfer.sid;
            String fileName = transfer.fileName;
            boolean completed = (finished) && (transfer.transferred >= transfer.total);
            if (listener4 != null)
                listener4.onEvent(transferStage, sessionId, fileName, completed);
            synchronized (lock) {
                if (transfers.contains(transfer))
                    transfers.removeElement(transfer);
            }
        }
    }

    private void sendRosterItem(EntryHeader item) {
        StringBuffer groups = new StringBuffer();
        if (item.message.length() > 0) {
            StringTokenizer st = new StringTokenizer(item.message, ",");
            while (st.hasMoreTokens()) {
                String s = st.nextToken();
                if (escapeNames)
                    s = escapeXml(s);
                groups.append("<group>" + s + "</group>");
            }
        }
        sendXml("<iq from='" + account.fullAddress + "' type='set' id='" + nextId() + "'><query xmlns='jabber:iq:roster'><item jid='" + item.header.userHost + "'" + ((item.label.length() > 0) ? new StringBuilder(" name='").append((escapeNames) ? escapeXml(item.label) : item.label).append("'").toString() : "") + ((item.comment.length() > 0) ? new StringBuilder(" nickname='").append((escapeNames) ? escapeXml(item.comment) : item.comment).append("'").toString() : "") + ">" + groups.toString() + "</item></query></iq>");
    }

    private void sendAndAwait(String data, String[] responseNames, String[] responseNamespaces) {
        synchronized (lock) {
            awaitingNames = responseNames;
            awaitingNamespaces = responseNamespaces;
            awaitingResponse = true;
            updateStartTime();
            sendRaw(data);
            while ((awaitingResponse) && (isConnected()))
                sleepRemaining();
        }
        if ((!(isConnected())) && (responseNames != streamErrorNames) && (responseNamespaces != streamNamespaces)) {
            parser.checkXPath("/");
            if (isElement("stream:error", ""))
                handleStreamError(true);
            else {
                parser.checkXPath("/");
                if (isElement("iq", "")) {
                    String type = parser.getAttribute("type");
                    if (!type.equalsIgnoreCase("result"))
                        if (type.equalsIgnoreCase("error"))
                            handleIqError(true);
                }
            }
            throw new CryptoException(601, "Server disconnected.");
        }
        startTime = 0;
    }

    private static void appendChar(StringBuffer buffer, char ch) {
        if (buffer != null)
            buffer.append(ch);
    }

    private static void appendString(StringBuffer buffer, String s) {
        if (buffer != null)
            buffer.append(s);
    }

    private String nextId() {
        byte[] buffer = Base64Codec.intToMinBytes((++iqCounter));
        byte[] paddedBuffer = Base64Codec.decodeWith(8, buffer);
        lastId = Base64Codec.bytesToDefaultString(paddedBuffer);
        return lastId;
    }

    private void handlePresence() {
        String from = parser.getAttribute("from");
        parser.getAttribute("to");
        String type = parser.getAttribute("type");
        if (type.equalsIgnoreCase("error"))
            handleIqError(false);
        else if ((type.equalsIgnoreCase("subscribe")) && (respondToSubscribe)) {
            boolean[] accept = new boolean[1];
            accept[0] = false;
            if (listener4 != null) {
                UserHostPath user = new UserHostPath(from);
                listener4.onCheck(user.user, user.host, accept);
            }
            if (accept[0]) {
                String userJid = toJid(from).userHost;
                sendRaw("<presence to='" + userJid + "' type='subscribed'/>");
                sendRaw("<presence to='" + userJid + "'/>");
            } else
                sendUnsubscribed(from);
        } else {
            int idx = (type.length() > 0) ? 0 : 1;
            int count = parser.getChildren().size();
            String status = "";
            for (int i = 1; i <= count; ++i) {
                parser.checkXPath("[" + i + "]");
                String name = parser.getNodeName();
                if (name.equalsIgnoreCase("show")) {
                    String txt = parser.getNodeText();
                    for (int j = 0; j < presenceShowKeys.length; ++j)
                        if (txt.equalsIgnoreCase(presenceShowKeys[j]))
                            if (status.length() == 0) {
                                status = presenceStatusTexts[j];
                                idx = j;
                            } else {
                                idx = j;
                            }
                } else if (name.equalsIgnoreCase("status"))
                    status = parser.getNodeText();
                parser.checkXPath("..");
            }

            if (status.length() == 0)
                status = presenceStatusTexts[idx];

            if (listener4 != null) {
                UserHostPath userHost = new UserHostPath(from);
                listener4.onRecord(userHost.user, userHost.host, userHost.path, idx, status);
            }
        }
    }


    private void handleMessage() {
        String from = parser.getAttribute("from");
        String to = parser.getAttribute("to");
        String id = parser.getAttribute("id");
        String type = parser.getAttribute("type");
        int typeIndex = 0;
        for (int i = 0; i < messageTypes.length; ++i)
            if (type.equalsIgnoreCase(messageTypes[i])) {
                typeIndex = i;
                break;
            }
        String errorCode = "";
        if (typeIndex == 4) {
            parser.checkXPath("error");
            int numeric = 700;
            try {
                numeric = Integer.parseInt(parser.getAttribute("code"));
            } catch (NumberFormatException ignored) {
            }
            logNumbered(numeric, parser.getRawContent());
            errorCode = "," + numeric + ",";
        }
        if ((!(typeIndex == 4)) || ((errorCode.length() > 0) && (fireAsMessageTypes.indexOf(errorCode) >= 0))) {
            String subject = "";
            String thread = "";
            String body = "";
            String html = "";
            StringBuffer buffer = new StringBuffer();
            int count = parser.getChildren().size();
            for (int i = 1; i <= count; ++i) {
                parser.checkXPath("/message/[" + i + "]");
                String name = parser.getNodeName();
                if (name.equalsIgnoreCase("body"))
                    body = parser.getNodeText();
                else if (name.equalsIgnoreCase("thread"))
                    thread = parser.getNodeText();
                else if (name.equalsIgnoreCase("html"))
                    html = parser.getContent();
                else if (name.equalsIgnoreCase("subject"))
                    subject = parser.getNodeText();
                else if ((receiptsEnabled) && (isElement("received", "urn:xmpp:receipts")))
                    receiptId = parser.getAttribute("id");
                else if ((receiptsEnabled) && (isElement("request", "urn:xmpp:receipts"))) {
                    byte[] buffer1 = Base64Codec.intToMinBytes((++messageCounter));
                    byte[] buffer2 = Base64Codec.decodeWith(8, buffer1);
                    String receiptMsgId = Base64Codec.bytesToDefaultString(buffer2);
                    sendRaw("<message from='" + escapeXml(to) + "' to='" + escapeXml(from) + "' id='XMPPMessage" + receiptMsgId + "'><received xmlns='urn:xmpp:receipts' id='" + escapeXml(id) + "'/></message>");
                } else if (isElement("delay", "urn:xmpp:delay"))
                    delayStamp = parser.getAttribute("stamp");
                else
                    buffer.append(parser.getContent());
            }
            synchronized (lock) {
                messageFrom = lastStanza;
                String xml = buffer.toString();
                if (listener4 != null) {
                    UserHostPath user = new UserHostPath(from);
                    listener4.onFields(id, user.user, user.host, user.path, typeIndex, subject, thread, body, html, xml);
                }
                messageFrom = "";
                receiptId = "";
                delayStamp = "";
            }
        }
    }

    private void handleIq() {
        String id = parser.getAttribute("id");
        String type = parser.getAttribute("type");
        String from = parser.getAttribute("from");
        boolean[] cancel = new boolean[1];
        cancel[0] = false;
        String xml = lastStanza;
        if (listener4 != null)
            listener4.onPart(xml, id, from, type, cancel);
        if (!(cancel[0])) {
            if (type.equalsIgnoreCase("error")) {
                StreamHolder transfer = findTransfer(id, false, -1);
                closeTransfer(transfer, from, false, false, false);
                handleIqError(true);
            }
            boolean handled = false;
            try {
                if (parser.getChildren().size() > 0) {
                    parser.checkXPath("[1]");
                    if (isElement("query", "jabber:iq:roster")) {
                        int count = parser.getChildren().size();
                        if (type.equalsIgnoreCase("result"))
                            buddies.clear();
                        for (int i = 0; i < count; ++i) {
                            EntryHeader buddy = new EntryHeader(this);
                            parser.checkXPath("[" + (i + 1) + "]");
                            if (!(isElement("item", ""))) {
                                String msg = "XML data is invalid: expected \"item\" tag but found \"" + parser.getNodeName() + "\".";
                                throw new CryptoException(603, msg);
                            }
                            buddy.header = toJid(parser.getAttribute("jid"));
                            buddy.label = parser.getAttribute("name");
                            buddy.signature = parser.getAttribute("ask");
                            buddy.comment = parser.getAttribute("nickname");
                            String sub = parser.getAttribute("subscription");
                            for (int j = 0; j < subscriptionTypes.length; ++j)
                                if (sub.equalsIgnoreCase(subscriptionTypes[j]))
                                    buddy.version = j;
                            int subCount = parser.getChildren().size();
                            for (int j = 1; j <= subCount; ++j) {
                                parser.checkXPath("[" + j + "]");
                                if (!(isElement("group", ""))) {
                                    String msg = "XML data is invalid: expected \"group\" tag but found \"" + parser.getNodeName() + "\".";
                                    throw new CryptoException(603, msg);
                                }
                                buddy.message = buddy.message + (j > 1 ? "," : "") + parser.getNodeText();
                                parser.checkXPath("..");
                            }
                            parser.checkXPath("..");
                            if (type.equalsIgnoreCase("result"))
                                buddies.add(buddy);
                            else if (type.equalsIgnoreCase("set"))
                                updateBuddy(buddy);
                        }
                        if (listener4 != null)
                            listener4.onStop();
                    } else if (isElement("query", "jabber:iq:register"))
                        parseRoster();
                    else if (isElement("bind", "urn:ietf:params:xml:ns:xmpp-bind")) {
                        parser.checkXPath("jid");
                        updateAccount(parser.getNodeText(), "", "");
                    } else if (isElement("query", "http://jabber.org/protocol/disco#info")) {
                        if (type.equalsIgnoreCase("get")) {
                            String toServer = (from.length() > 0) ? from : getStreamDomain();
                            String serverQuery = "<iq type='result' id='" + escapeXml(id) + "' to='" + escapeXml(toServer) + "' from='" + account.fullAddress + "'>";
                            serverQuery = serverQuery + "<query xmlns='http://jabber.org/protocol/disco#info'>";
                            serverQuery = serverQuery + "<feature var='http://jabber.org/protocol/disco#info'/>";
                            serverQuery = serverQuery + "<feature var='http://jabber.org/protocol/si/profile/file-transfer'/>";
                            serverQuery = serverQuery + "<feature var='http://jabber.org/protocol/ibb'/>";
                            serverQuery = serverQuery + "<feature var='urn:xmpp:jingle:1'/>";
                            if (receiptsEnabled)
                                serverQuery = serverQuery + "<feature var='urn:xmpp:receipts'/>";
                            sendRaw(serverQuery + "</query></iq>");

                        }
                    } else if (isElement("ping", "urn:xmpp:ping")) {
                        handled = true;
                        sendRaw("<iq from='" + account.fullAddress + "' to='" + escapeXml(from.length() > 0 ? from : getStreamDomain()) + "' id='" + escapeXml(id) + "' type='result'/>");
                    } else if (isElement("si", "http://jabber.org/protocol/si")) {
                        handled = true;
                        String targetJid = (from != null) && (from.length() > 0) ? from : getStreamDomain();
                        if (type.equalsIgnoreCase("set")) {
                            StreamHolder transfer = new StreamHolder();
                            transfer.sid = parser.getAttribute("id");
                            if (!(parser.selectNode("/iq/si/file"))) {
                                onCloseStatusHelper(id, targetJid, "");
                            } else {
                                parser.hasNode("/iq/si/file/range");
                                transfer.fileName = parser.getAttribute("name");
                                transfer.fileDate = parser.getAttribute("date");
                                transfer.iqId = id;
                                String sizeAttr = parser.getAttribute("size");
                                transfer.total = Base64Codec.parseDecimalLong(sizeAttr);
                                if (!(parser.selectNode("/iq/si/feature/x/field"))) {
                                    logNumbered(611, "XMPP file transfer protocol error: Miss field element.");
                                    onCloseStatusHelper(id, targetJid, "");
                                } else {
                                    String fieldXml = parser.getContent();
                                    if (fieldXml.indexOf("http://jabber.org/protocol/ibb") < 0) {
                                        logNumbered(611, "XMPP file transfer protocol error: Cannot found IBB protocol.");
                                        onCloseStatusHelper(id, targetJid, "service-unavailable");
                                    } else {
                                        String[] fileName = new String[]{transfer.fileName};
                                        boolean[] accept = new boolean[1];
                                        accept[0] = true;
                                        int transferStage = transfer.stage;
                                        String sessionId = transfer.sid;
                                        String fileDate = transfer.fileDate;
                                        long fileSize = transfer.total;
                                        if (listener4 != null) {
                                            UserHostPath targetUser = new UserHostPath(targetJid);
                                            listener4.onEntry(transferStage, sessionId, targetUser.user, targetUser.host, targetUser.path, fileName, fileDate, fileSize, accept);
                                        }
                                        transfer.fileName = fileName[0];
                                        if ((accept[0]) && ((transfer.fileName != null) && (transfer.fileName.length() > 0))) {
                                            String responseXml = "<iq type='result' id='" + escapeXml(id) + "' to='" + escapeXml(targetJid) + "' from='" + account.fullAddress + "'>";
                                            responseXml += "<si xmlns='http://jabber.org/protocol/si'>";
                                            responseXml += "<feature xmlns='http://jabber.org/protocol/feature-neg'>";
                                            responseXml += "<x xmlns='jabber:x:data' type='submit'>";
                                            responseXml += "<field var='stream-method'><value>http://jabber.org/protocol/ibb</value></field>";
                                            responseXml += "</x></feature></si></iq>";
                                            sendRaw(responseXml);
                                            synchronized (lock) {
                                                transfers.add(transfer);
                                            }
                                        } else {
                                            onCloseStatusHelper(id, targetJid, "not-acceptable");
                                            finishTransfer(transfer, targetJid, false, false);
                                            if ((transfer.fileName == null) || (transfer.fileName.length() <= 0))
                                                throw new CryptoException(611, "Cannot send file: filename cannot be empty.");
                                        }
                                    }
                                }
                            }
                        } else if (type.equalsIgnoreCase("result")) {
                            StreamHolder transfer = findTransfer(id, false, 0);
                            if (transfer == null) {
                                logNumbered(612, "XMPP file transfer protocol error: Unknown file transfer session.");
                                onCloseStatusHelper(id, targetJid, "item-not-found");
                            } else if ((parser.selectNode("/iq/si/feature/x/field"))
                                    && (parser.getContent().indexOf("http://jabber.org/protocol/ibb") >= 0)) {
                                transfer.iqId = nextId();
                                sendRaw("<iq type='set' id='" + transfer.iqId + "' to='" + escapeXml(targetJid) + "' from='" + account.fullAddress + "'><open xmlns='http://jabber.org/protocol/ibb' sid='" + transfer.sid + "' block-size='" + blockSize + "'/></iq>");
                                transfer.opened = true;
                            } else {
                                onCloseStatusHelper(id, targetJid, "service-unavailable");
                                logNumbered(611, "Unsupported file transfer protocol.");
                                finishTransfer(transfer, targetJid, false, true);
                            }
                        }
                    } else if (parser.getNodeNamespace().equals("http://jabber.org/protocol/ibb")) {
                        handled = true;
                        String targetJid = (from != null) && (from.length() > 0) ? from : getStreamDomain();
                        StreamHolder transfer = findTransfer(parser.getAttribute("sid"), true, 1);
                        if (transfer == null) {
                            logNumbered(612, "XMPP file transfer protocol error: Unknown file transfer session.");
                            onCloseStatusHelper(id, targetJid, "item-not-found");
                        } else {
                            // a rejected or failed open/data stanza gets an error reply instead of a result
                            boolean acknowledge = true;
                            if (isElement("open", "")) {
                                try {
                                    String ufn = fileSaveDir;
                                    OutputStream ufo = fileOutput;
                                    boolean ufc = overwriteFiles;
                                    if (ufo != null) {
                                        transfer.ownsOutput = false;
                                        transfer.output = ufo;
                                    } else if ((ufn != null) && (ufn.length() > 0) && ((transfer.fileName != null) && (transfer.fileName.length() > 0))) {
                                        transfer.ownsOutput = true;
                                        File target;
                                        try {
                                            target = resolveSaveFile(ufn, transfer.fileName);
                                        } catch (IOException pathEx) {
                                            throw new CryptoException(pathEx);
                                        }
                                        if ((!(ufc)) && (target.exists()))
                                            throw new CryptoException(613, "LocalFile exists and Overwrite is set to False.");
                                        try {
                                            transfer.output = new BufferedOutputStream(new FileOutputStream(target));
                                        } catch (IOException fnfe) {
                                            throw new CryptoException(fnfe);
                                        }
                                    }
                                } catch (CryptoException myEx) {
                                    onCloseStatusHelper(id, targetJid, "not-acceptable");
                                    finishTransfer(transfer, targetJid, false, false);
                                    logNumbered(myEx.getErrorCode(), myEx.getMessage());
                                    acknowledge = false;
                                }
                            } else if (isElement("data", "")) {
                                byte[] buffer = Base64Codec.toEncodedBytes(parser.getNodeText());
                                boolean[] cancel2 = new boolean[1];
                                cancel2[0] = false;
                                long pos = transfer.transferred + buffer.length;
                                fireFileData(transfer.stage, transfer.sid, transfer.fileName, pos, transfer.percentDone(pos), (transfer.output == null) ? buffer : EMPTY_BYTES, cancel2);
                                if (cancel2[0]) {
                                    onCloseStatusHelper(id, targetJid, "not-acceptable");
                                    finishTransfer(transfer, targetJid, false, false);
                                    acknowledge = false;
                                } else {
                                    try {
                                        if ((buffer != null) && (buffer.length > 0)) {
                                            transfer.transferred += buffer.length;
                                            if (transfer.output != null)
                                                transfer.output.write(buffer);
                                        }
                                    } catch (IOException ioex) {
                                        onCloseStatusHelper(id, targetJid, "not-acceptable");
                                        finishTransfer(transfer, targetJid, false, false);
                                        logNumbered(611, "Write file error: " + CryptoException.messageOf(ioex));
                                        acknowledge = false;
                                    }
                                }
                            } else if (isElement("close", "")) {
                                finishTransfer(transfer, targetJid, true, true);
                            }
                            if (acknowledge)
                                sendRaw("<iq from='" + account.fullAddress + "' to='" + escapeXml(targetJid) + "' id='" + escapeXml(id) + "' type='result'/>");
                        }
                    }
                }
            } catch (Exception ex) {
                if (type.equalsIgnoreCase("set"))
                    if (id.length() > 0)
                        sendRaw("<iq from='" + account.fullAddress + "' to='" + getStreamDomain() + "' id='" + escapeXml(id) + "' type='error'/>");
                return;
            }
            if (type.equalsIgnoreCase("result")) {
                if (!(handled)) {
                    // an acknowledged outgoing data block: send the next one
                    String reply = "";
                    StreamHolder transfer = findTransfer(id, false, 0);
                    if (transfer != null) {
                        byte[] buffer = new byte[blockSize];
                        try {
                            int nread = transfer.input.read(buffer);
                            if (nread > 0) {
                                transfer.transferred += nread;
                            }
                            if (nread > 0) {
                                boolean[] cancel2 = new boolean[1];
                                cancel2[0] = false;
                                fireFileData(transfer.stage, transfer.sid, transfer.fileName, transfer.transferred, transfer.percentDone(transfer.transferred), EMPTY_BYTES, cancel2);
                                if (cancel2[0])
                                    finishTransfer(transfer, from, false, true);
                                else {
                                    transfer.iqId = nextId();
                                    reply = "<iq from='" + account.fullAddress + "' to='" + escapeXml(from.length() > 0 ? from : getStreamDomain()) + "' id='" + transfer.iqId + "' type='set'>";
                                    reply = reply + "<data xmlns='http://jabber.org/protocol/ibb' sid='" + transfer.sid + "' seq='" + transfer.sequence + "'>" + Base64Codec.bytesToDefaultString(Base64Codec.encodeBytes(buffer, nread)) + "</data></iq>";
                                    ++transfer.sequence;
                                    sendRaw(reply);
                                }
                            } else
                                finishTransfer(transfer, from, true, true);
                        } catch (IOException eex) {
                            finishTransfer(transfer, from, false, true);
                            logNumbered(611, "Read file error: " + CryptoException.messageOf(eex));
                        }
                    }
                }
            } else if ((!(handled)) && (type.equalsIgnoreCase("set")))
                if (id.length() > 0)
                    sendRaw("<iq from='" + account.fullAddress + "' to='" + getStreamDomain() + "' id='" + escapeXml(id) + "' type='result'/>");
        }
    }

    // Resolves a received file name against the save directory; the result must lie within it.
    private static File resolveSaveFile(String dir, String name) throws IOException {
        File base = new File(dir).getCanonicalFile();
        File target = new File(base, name).getCanonicalFile();
        String basePath = base.getPath();
        if (!(basePath.endsWith(File.separator)))
            basePath = basePath + File.separator;
        if (!(target.getPath().startsWith(basePath)))
            throw new CryptoException(611, "Invalid file name: " + name);
        return target;
    }

    private void updateBuddy(EntryHeader buddy) {
        int index = 0;
        for (index = 0; index < buddies.size(); ++index)
            if (getBuddy(index).equals(buddy))
                break;
        if (buddy.version == 4) {
            if (index != buddies.size()) {
                setBuddy(index, buddy);
                notifyBuddyChanged(index);
                buddies.removeElementAt(index);
            }
        } else {
            if (index == buddies.size())
                buddies.add(new EntryHeader(this));
            setBuddy(index, buddy);
            notifyBuddyChanged(index);
        }
    }

    private void updateAccount(String jid, String server, String resource) {
        account.reset();
        account.parse(jid, server, resource);
    }

    private void authenticateIq(boolean enableDigest, boolean enablePlaintext) {
        sendXml("<iq type='get' id='" + nextId() + "'><query xmlns='jabber:iq:auth'><username>" + account.user + "</username></query></iq>");
        parser.checkXPath("/iq/query/");
        boolean hasDigest = parser.hasNode("digest");
        boolean hasPlain = parser.hasNode("password");
        if ((!(hasDigest)) && (!(hasPlain)))
            throw new CryptoException(607, "Cannot authenticate using known IQ authentication methods.");
        if ((!(enablePlaintext)) && (!(hasDigest)))
            throw new CryptoException(607, "Cannot authenticate using digest IQ authentication.");
        if ((!(enableDigest)) && (!(hasPlain)))
            throw new CryptoException(607, "Cannot authenticate using plaintext IQ authentication.");
        int count = parser.getChildren().size();
        StringBuffer xml = new StringBuffer();
        xml.append("<iq type='set' id='" + nextId() + "'>");
        xml.append("<query xmlns='jabber:iq:auth'>");
        for (int i = 1; i <= count; ++i) {
            parser.checkXPath("[" + i + "]");
            if (isElement("resource", "")) {
                if (account.path.length() > 0)
                    xml.append("<resource>" + account.path + "</resource>");
                else
                    xml.append("<resource/>");
            } else if (isElement("username", ""))
                xml.append("<username>" + account.user + "</username>");
            else if ((isElement("digest", "")) && (enableDigest)) {
                byte[] data = Base64Codec.stringToBytes(streamId + password);
                byte[] sum = Base64Codec.decodeWith(7, data);
                String digest = Base64Codec.bytesToDefaultString(Base64Codec.decodeWith(8, sum));
                xml.append("<digest>" + digest + "</digest>");
            } else if ((isElement("password", "")) && ((!(enableDigest)) || (!(hasDigest))))
                xml.append("<password>" + password + "</password>");
            else {
                String txt = parser.getNodeText();
                if (txt.length() > 0) {
                    String name = parser.getNodeName();
                    xml.append("<" + name + ">" + txt + "</" + name + ">");
                }
            }
            parser.checkXPath("..");
        }
        xml.append("</query>");
        xml.append("</iq>");
        sendXml(xml.toString());
    }

    private void sendAwaitingResponse(String data, String expectedName, String expectedNamespace) {
        sendAndAwait(data, new String[] { expectedName }, new String[] { expectedNamespace });
    }

    private EntryHeader getBuddy(int idx) {
        ensureBuddy(idx);
        return (EntryHeader) buddies.elementAt(idx);
    }

    private void onCloseStatusHelper(String id, String from, String errorCode) {
        String data = "<iq from='" + account.fullAddress + "' to='" + escapeXml(from) + "' id='" + escapeXml(id) + "' type='error'>";
        if ((errorCode != null) && (errorCode.length() > 0))
            data = data + "<error type='cancel'><" + errorCode + " xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error>";
        data = data + "</iq>";
        sendRaw(data);
    }

    // True if the current node has the given name and, when a namespace is given, that namespace.
    private boolean isElement(String name, String namespace) {
        if ((namespace.length() > 0) && (!(parser.getNodeNamespace().equals(namespace))))
            return false;
        return parser.getNodeName().equals(name);
    }

    private void ensureBuddy(int idx) {
        if ((idx < 0) || (idx >= buddies.size()))
            throw new CryptoException(202, "Invalid XMPPBuddyIndex.");
        if (buddies.elementAt(idx) == null)
            buddies.setElementAt(new EntryHeader(this), idx);

    }

    private void setAvailable(boolean value) {
        if (isConnected())
            if (!(ignorePresence)) {
                if (value) {
                    sendRaw("<presence/>");
                    setPresence(presenceIndex, presenceStatus);
                } else if (presenceAvailable)
                    sendRaw("<presence type='unavailable'/>");
            }
        presenceAvailable = value;
    }

    private void handleStreamError(boolean customHandler) {
        String msg = "XMPP protocol error.";
        parser.checkXPath("/");
        if (parser.getChildren().size() > 0) {
            parser.checkXPath("[1]");
            msg = parser.getNodeName();
            parser.checkXPath("..");
        }
        if (parser.hasNode("str:text")) {
            parser.checkXPath("str:text");
            msg = (msg.length() > 0 ? new StringBuilder().append(msg).append(": ").toString() : "") + parser.getNodeText();
            parser.checkXPath("..");
        }
        CryptoException e = new CryptoException(600, msg);
        setError(e);
        onStateChanged(false);
        if (customHandler)
            throwPendingErrorOrWarning();
    }

    private void handleIqError(boolean customHandler) {
        CryptoException error = null;
        try {
            parser.checkXPath("error");
            String strErr = parser.getAttribute("code");
            String type = parser.getAttribute("type");
            String msg = "XMPP protocol error";
            if (strErr.length() > 0)
                msg = msg + " (" + strErr + ")";
            else if ((type.equals("cancel")) && (parser.getNodeIndex() == 1))
                msg = msg + " (" + ((XmlElement) parser.getChildren().get(0)).getName() + ")";
            if (parser.hasNode("text"))
                parser.checkXPath("text");
            String additionalMsg = parser.getNodeText();
            msg = (additionalMsg.length() > 0) ? msg + ": " + additionalMsg : msg + ".";
            error = new CryptoException(600, msg);
        } catch (CryptoException reparse) {
            String newMsg = "XML data is invalid: " + CryptoException.messageOf(reparse);
            error = new CryptoException(reparse, 603, newMsg);
        }
        if (customHandler)
            throw error;
        onError(error);
    }

    private void notifyBuddyChanged(int idx) {
        if (listener4 != null)
            listener4.onStatus(idx);
    }

    private String getLoginName() {
        String result = account.user;
        String domain = "";
        if (customDomain.length() > 0)
            domain = customDomain;
        else if (!(serverName.equalsIgnoreCase(getStreamDomain())))
            domain = serverName;
        else if (!(streamDomain.equalsIgnoreCase(remoteHost)))
            domain = streamDomain;
        if (domain.length() > 0)
            result = result + "@" + domain;
        return result;
    }

    private String getServerName() {
        return serverName.length() > 0 ? serverName : account.host;

    }

    private String getStreamDomain() {
        return streamDomain.length() > 0 ? streamDomain : remoteHost;

    }


    @Override
    protected final String applyConfig(ConfigProperty cp) {
        if (cp.matchesKey("MessageXML")) {
            if (cp.valueless) {
                return messageFrom;
            }
        } else if (cp.matchesKey("ParseHTML")) {
            if (cp.valueless) {
                return "" + parseHtml;
            }
            parseHtml = cp.getBoolean();
        } else if (cp.matchesKey("AuthorizationIdentity")) {
            if (cp.valueless) {
                return authorizationIdentity;
            }
            authorizationIdentity = cp.value;
        } else if (cp.matchesKey("DefaultAuthMethods")) {
            if (cp.valueless) {
                return Base64Codec.joinWith(defaultAuthMethods, ",");
            }
            setDefaultAuthMethods(cp.value);
        } else if (cp.matchesKey("IgnorePresence")) {
            if (cp.valueless) {
                return "" + ignorePresence;
            }
            ignorePresence = cp.getBoolean();
        } else if (cp.matchesKey("RetrieveRoster")) {
            if (cp.valueless) {
                return "" + retrieveRoster;
            }
            retrieveRoster = cp.getBoolean();
        } else if (cp.matchesKey("UseCompression")) {
            if (cp.valueless) {
                return "" + useCompression;
            }
            useCompression = cp.getBoolean();
        } else if (cp.matchesKey("SendSubscriptionResponse")) {
            if (cp.valueless) {
                return "" + respondToSubscribe;
            }
            respondToSubscribe = cp.getBoolean();
        } else if (cp.matchesKey("FireAsMessage")) {
            if (cp.valueless) {
                return ((fireAsMessageTypes.length() <= 0)
                        ? fireAsMessageTypes
                        : fireAsMessageTypes.substring(1,
                        fireAsMessageTypes.length() - 1));
            }
            fireAsMessageTypes = "," + cp.value + ",";
        } else if (cp.matchesKey("FacebookAccessToken") || cp.matchesKey("AccessToken")) {
            if (cp.valueless) {
                return accessToken;
            }
            accessToken = cp.value;
        } else if (cp.matchesKey("FacebookAppId") || cp.matchesKey("ClientId")) {
            if (cp.valueless) {
                return appId;
            }
            appId = cp.value;
        } else if (cp.matchesKey("EscapeNameAndGroup")) {
            if (cp.valueless) {
                return "" + escapeNames;
            }
            escapeNames = cp.getBoolean();
        } else if (cp.matchesKey("Overwrite")) {
            if (cp.valueless) {
                return "" + overwriteFiles;
            }
            overwriteFiles = cp.getBoolean();
        } else if (cp.matchesKey("BlockSize")) {
            if (cp.valueless) {
                return "" + blockSize;
            }
            blockSize = cp.getInt();
        } else if (cp.matchesKey("EnableMessageDeliveryReceipts")) {
            if (cp.valueless) {
                return "" + receiptsEnabled;
            }
            receiptsEnabled = cp.getBoolean();
        } else if (cp.matchesKey("MessageDeliveryReceiptId")) {
            if (cp.valueless) {
                return receiptId;
            }
        } else if (cp.matchesKey("MessageId")) {
            if (cp.valueless) {
                return "" + messageCounter;
            }
            messageCounter = cp.getInt();
        } else if (cp.matchesKey("MessageDelayTimestamp")) {
            if (cp.valueless) {
                return delayStamp;
            }
        } else {
            return super.applyConfig(cp);
        }
        return "";
    }

    @Override
    final void updateFirewallType() {
        connectionMode = 3;
    }

    @Override
    public final void logNumbered(int lineNo, String text) {
        if (listener4 != null)
            listener4.onErrorCode(lineNo, text);
    }

    @Override
    public final void setListener(Object value) {
        if ((value instanceof ServerCallback))
            listener4 = ((ServerCallback) value);
        super.setListener(value);
    }

    @Override
    public final void onTrace(String message, int dataLength, String previous) {
        if (listener4 != null)
            listener4.onTrace(message, dataLength, previous);
    }

    @Override
    public final void logPair(String key, String value) {
        appendString(rawXml, "<![ " + key + " [" + value + "]]>");
    }

    public final void updateRosterGroups(String userJid, String bid, String groups) {
        UserHostPath user = toJid(userJid);
        EntryHeader roster = findBuddy(user);
        if (roster == null) {
            roster = new EntryHeader(this);
            roster.header = user;
            roster.label = bid;
        }
        String[] existingGroups = Base64Codec.splitString(roster.getMessage(), ",");
        String[] addingGroups = Base64Codec.splitString(groups, ",");
        Vector value = new Vector();
        for (int i = 0; i < existingGroups.length; ++i)
            if (value.indexOf(existingGroups[i]) < 0)
                value.add(existingGroups[i]);
        for (int i = 0; i < addingGroups.length; ++i)
            if (value.indexOf(addingGroups[i]) < 0)
                value.add(addingGroups[i]);
        existingGroups = (String[]) (String[]) value.toArray(new String[0]);
        roster.message = Base64Codec.joinWith(existingGroups, ",");
        sendRosterItem(roster);
    }

    // Maps HTML entities to the marker characters decoded again in logBytes and logInfo.
    @Override
    public final void logList(String name, String[] list) {
        if (name.equalsIgnoreCase("lt"))
            list[0] = "\u0001";
        else if (name.equalsIgnoreCase("gt"))
            list[0] = "\u0002";
        else if (name.equalsIgnoreCase("amp"))
            list[0] = "\u0003";
        else if (name.equalsIgnoreCase("nbsp"))
            list[0] = "\u0004";
        else if (name.equalsIgnoreCase("quot"))
            list[0] = "\u0005";
    }

    @Override
    public final void onStateChanged(boolean closing) {
        if (writer != null)
            writer.finish();
        if (reader != null)
            reader.finish();
        if (parser != null)
            parser.finish();
        if (htmlTagState != null)
            htmlTagState.finish();
        super.onStateChanged(closing);
    }

    @Override
    public final void logBytes(byte[] data) {
        boolean lastSpace = (lastTextOutput.length() > 0) && ((lastTextOutput.charAt(lastTextOutput.length() - 1) == ' ') || (lastTextOutput.charAt(lastTextOutput.length() - 1) == '\n'));
        for (int i = 0; i < data.length; ++i) {
            char ch = (char) data[i];
            switch (ch) {
                case '\u0001':
                    appendChar(plainText, '<');
                    appendString(rawXml, "&lt;");
                    lastSpace = false;
                    break;
                case '\u0002':
                    appendChar(plainText, '>');
                    appendString(rawXml, "&gt;");
                    lastSpace = false;
                    break;
                case '\u0003':
                    appendChar(plainText, '&');
                    appendString(rawXml, "&amp;");
                    lastSpace = false;
                    break;
                case '\u0004':
                    appendChar(plainText, ' ');
                    appendString(rawXml, "&nbsp;");
                    lastSpace = true;
                    break;
                case '\u0005':
                    appendChar(plainText, '"');
                    appendString(rawXml, "&quot;");
                    lastSpace = false;
                    break;
                case '\t':
                case '\n':
                case '\r':
                case ' ':
                    appendChar(rawXml, ch);
                    if (preformatted)
                        appendChar(plainText, ch);
                    else if (!(lastSpace))
                        appendChar(plainText, ' ');
                    lastSpace = true;
                    break;
                default:
                    appendChar(plainText, ch);
                    appendChar(rawXml, ch);
                    lastSpace = false;
            }
        }
    }

    @Override
    public final void onOutputData(byte[] data, boolean eof) {
        try {
            byte[] indata = (compressor != null) ? compressor.inflate(data, data.length) : data;
            reader.feedString(charsetSettings.decodeBytes(indata));
        } catch (CryptoException ex) {
            setError(ex);
        }
    }

    @Override
    public final String getFileName() {
        return userData;
    }

    @Override
    public final void setFileName(String value) {
        userData = value;
    }

    public final void onErrorCodeOverride(int errorCode, String description) {
        if (listener4 != null)
            listener4.onNotice(errorCode, description);
    }

    @Override
    public final void logLine(String text) {
        appendString(rawXml, "<!--" + text + "-->");
    }

    /**
     * Logs into the server using the user name and password.
     */
    public final void connect(String user, String paswd) {
        boolean digestAuth = false;
        account.host = "";
        setUser(user);
        password = paswd;
        updateStartTime();
        try {
            synchronized (lock) {
                try {
                    resetSession();
                    handshakeState = 0;
                    onErrorCodeOverride(2, "Connecting to server.");
                    connectOrDisconnect(true, true);
                    switch (requestedMode) {
                        case 0:
                            if (remotePort != 5222)
                                startSsl();
                            break;
                        case 1:
                            startSsl();
                            break;
                        default:
                            break;
                    }
                    onErrorCodeOverride(2, "Opening XML streams.");
                    openStream();
                    switch (requestedMode) {
                        case 0:
                            if (remotePort != 5222)
                                break;
                            // standard port: negotiate STARTTLS as in case 2
                        case 2:
                            if (tlsRequired) {
                                sendAwaitingResponse("<starttls xmlns='urn:ietf:params:xml:ns:xmpp-tls'/>", "proceed", "urn:ietf:params:xml:ns:xmpp-tls");
                                onErrorCodeOverride(2, "Starting TLS negotiation.");
                                startSsl();
                                onErrorCodeOverride(2, "TLS negotiation succeeded. Reopening XML streams.");
                                resetSession();
                                openStream();
                            } else
                                throw new CryptoException(606, "User requires SSL, but the server does not support it.");
                            break;
                        default:
                            break;
                    }
                    // the first configured method that the server offers is used
                    boolean mechanismFound = false;
                    for (int i = 0; (i < authMethods.length) && (!(mechanismFound)); ++i) {
                        for (int j = 0; j < supportedMechanisms.size(); ++j)
                            if (Base64Codec.equalsIgnoreCaseOf(authMethods[i], (String) supportedMechanisms.elementAt(j))) {
                                mechanismFound = true;
                                if ((!(Base64Codec.equalsIgnoreCaseOf(authMethods[i], "SASL/DIGEST-MD5")))
                                        && ((!(Base64Codec.equalsIgnoreCaseOf(authMethods[i], "SASL/PLAIN")))
                                        && ((!(Base64Codec.equalsIgnoreCaseOf(authMethods[i], "SASL/NTLM")))
                                        && ((!(Base64Codec.equalsIgnoreCaseOf(authMethods[i], "SASL/GSSAPI")))
                                        && ((!(Base64Codec.equalsIgnoreCaseOf(authMethods[i], "SASL/X-FACEBOOK-PLATFORM")))
                                        && ((!(Base64Codec.equalsIgnoreCaseOf(authMethods[i], "SASL/X-MESSENGER-OAUTH2")))
                                        && (!(Base64Codec.equalsIgnoreCaseOf(authMethods[i], "SASL/EXTERNAL"))))))))) {
                                    if ((Base64Codec.equalsIgnoreCaseOf(authMethods[i], "AuthIQ/Digest"))
                                            || (Base64Codec.equalsIgnoreCaseOf(authMethods[i], "AuthIQ/Plaintext")))
                                        authenticateIq(Base64Codec.equalsIgnoreCaseOf(authMethods[i], "AuthIQ/Digest"), Base64Codec.equalsIgnoreCaseOf(authMethods[i], "AuthIQ/Plaintext"));
                                    break;
                                }
                                String mechanism = authMethods[i];
                                onErrorCodeOverride(2, "Authenticating using " + mechanism + ".");
                                if (mechanism.equalsIgnoreCase("SASL/PLAIN"))
                                    sendAndAwait("<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='PLAIN'>" + Base64Codec.transformString(1, new CredentialBuilder().build(getLoginName(), password, authorizationIdentity)) + "</auth>", saslFinalNames, saslFinalNamespaces);
                                else if (mechanism.equalsIgnoreCase("SASL/DIGEST-MD5")) {
                                    sendAwaitingResponse("<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='DIGEST-MD5'/>", "challenge", "urn:ietf:params:xml:ns:xmpp-sasl");
                                    DigestAuthenticator sasl = new DigestAuthenticator();
                                    sasl.setDigestUri("xmpp/" + getStreamDomain());
                                    sasl.parseChallenge(parser.getNodeText());
                                    String response = sasl.computeResponse(account.user, password, authorizationIdentity);
                                    response = response.replaceAll("\r\n", "");
                                    sendAndAwait("<response xmlns='urn:ietf:params:xml:ns:xmpp-sasl'>" + response + "</response>", saslResultNames, saslResultNamespaces);
                                    if (isElement("challenge", "urn:ietf:params:xml:ns:xmpp-sasl")) {
                                        sasl.parseChallenge(parser.getNodeText());
                                        serverSignature = sasl.getRspAuth();
                                        sendAndAwait("<response xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>", saslFinalNames, saslFinalNamespaces);
                                    }
                                } else if (mechanism.equalsIgnoreCase("SASL/NTLM")) {
                                    sendAwaitingResponse("<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='NTLM'/>", "challenge", "urn:ietf:params:xml:ns:xmpp-sasl");
                                    String nodeValue;
                                    while (isElement("challenge", "urn:ietf:params:xml:ns:xmpp-sasl")) {
                                        nodeValue = parser.getNodeText();
                                        if (nodeValue.equals("="))
                                            nodeValue = "";
                                        sendAndAwait("<response xmlns='urn:ietf:params:xml:ns:xmpp-sasl'>" + buildNtlmAuthHeader("NTLM", account.user, password, getStreamDomain(), nodeValue) + "</response>", saslChallengeNames, saslChallengeNamespaces);
                                    }
                                } else if (mechanism.equalsIgnoreCase("SASL/GSSAPI")) {
                                    String spn = kerberosSpn;
                                    if ((spn == null) || (spn.length() == 0))
                                        spn = "XMPP/" + remoteHost;
                                    sendAwaitingResponse("<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='GSSAPI'>" + buildNtlmAuthHeader("Kerberos", account.user, password, spn, "") + "</auth>", "challenge", "urn:ietf:params:xml:ns:xmpp-sasl");
                                    if (isElement("challenge", "urn:ietf:params:xml:ns:xmpp-sasl")) {
                                        sendAndAwait("<response xmlns='urn:ietf:params:xml:ns:xmpp-sasl'>=</response>", gssapiResultNames, gssapiResultNamespaces);
                                        if (isElement("challenge", "urn:ietf:params:xml:ns:xmpp-sasl")) {
                                            String challenge = parser.getNodeText();
                                            String data = account.user;
                                            String messageBlock = "";
                                            if (authProvider == null)
                                                messageBlock = "";
                                            else {
                                                unwrapSspiToken(challenge);
                                                byte[] dataBytes = Base64Codec.stringToBytes(data);
                                                byte[] someBytes = new byte[dataBytes.length + 4];
                                                someBytes[0] = 1;
                                                System.arraycopy(dataBytes, 0, someBytes, 4, dataBytes.length);
                                                messageBlock = getAuthToken();
                                            }
                                            sendAndAwait("<response xmlns='urn:ietf:params:xml:ns:xmpp-sasl'>" + messageBlock + "</response>", gssapiResultNames, gssapiResultNamespaces);
                                        }
                                    }
                                } else if (mechanism.equalsIgnoreCase("SASL/X-FACEBOOK-PLATFORM")) {
                                    sendAwaitingResponse("<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='X-FACEBOOK-PLATFORM'/>", "challenge", "urn:ietf:params:xml:ns:xmpp-sasl");
                                    TextBuffer fb = new TextBuffer();
                                    byte[] dataBytes = Base64Codec.toEncodedBytes(parser.getNodeText());
                                    fb.load(dataBytes);
                                    fb.moveToEnd();
                                    fb.append('&');
                                    fb.append("access_token=");
                                    fb.append(Base64Codec.transformUtf8(3, accessToken));
                                    fb.append('&');
                                    fb.append("api_key=");
                                    fb.append(Base64Codec.transformUtf8(3, appId));
                                    sendAndAwait("<response xmlns='urn:ietf:params:xml:ns:xmpp-sasl'>" + Base64Codec.transformUtf8(1, fb.getText()) + "</response>", saslFinalNames, saslFinalNamespaces);
                                } else if (mechanism.equalsIgnoreCase("SASL/X-MESSENGER-OAUTH2")) {
                                    sendAndAwait("<auth xmlns=\"urn:ietf:params:xml:ns:xmpp-sasl\" mechanism=\"X-MESSENGER-OAUTH2\">" + accessToken + "</auth>", saslFinalNames, saslFinalNamespaces);
                                } else if (mechanism.equalsIgnoreCase("SASL/EXTERNAL")) {
                                    String preauth = getLoginName();
                                    sendAndAwait("<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='EXTERNAL'>" + Base64Codec.transformString(1, preauth) + "</auth>", saslFinalNames, saslFinalNamespaces);
                                }
                                if (isElement("failure", "urn:ietf:params:xml:ns:xmpp-sasl"))
                                    throw new CryptoException(607, "SASL authentication failed.");
                                if (!(isElement("success", "urn:ietf:params:xml:ns:xmpp-sasl")))
                                    throw new CryptoException(604, "Invalid server response during SASL authentication.");
                                onErrorCodeOverride(2, "SASL authentication succeeded. Reopening XML streams.");
                                resetSession();
                                openStream();
                                break;
                            }
                    }
                    if (!(mechanismFound)) {
                        // nothing offered by the server matched: fall back to IQ authentication
                        boolean plaintextAuth = false;
                        for (int i = 0; i < authMethods.length; ++i) {
                            if (Base64Codec.equalsIgnoreCaseOf(authMethods[i], "AuthIQ/Digest"))
                                digestAuth = true;
                            else if (Base64Codec.equalsIgnoreCaseOf(authMethods[i], "AuthIQ/Plaintext"))
                                plaintextAuth = true;
                        }
                        if ((!(digestAuth)) && (!(plaintextAuth)))
                            throw new CryptoException(607, "Cannot authenticate using current AuthMethods.");
                        authenticateIq(digestAuth, plaintextAuth);
                    }
                    if ((useCompression) && (compressionMethods.size() > 0))
                        enableCompression();
                    if (bindRequired) {
                        onErrorCodeOverride(2, "Binding resource.");
                        String data = "<iq type='set' id='" + nextId() + "'>";
                        String resource = account.path;
                        if (resource.length() > 0)
                            data = data + "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><resource>" + resource + "</resource></bind>";
                        else
                            data = data + "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/>";
                        data = data + "</iq>";
                        sendXml(data);
                    }
                    if (sessionRequired) {
                        onErrorCodeOverride(2, "Initiating IM session.");
                        sendXml("<iq type='set' id ='" + nextId() + "'><session xmlns='urn:ietf:params:xml:ns:xmpp-session'/></iq>");
                    }
                    if (retrieveRoster) {
                        onErrorCodeOverride(2, "Retrieving roster (buddy list).");
                        sendXml("<iq id='" + nextId() + "' type='get'><query xmlns='jabber:iq:roster'/></iq>");
                    }
                    onErrorCodeOverride(2, "Setting status to 'available'.");
                    setAvailable(true);
                    onErrorCodeOverride(2, "Login complete.");
                } finally {
                    startTime = 0;
                }
            }
        } catch (CryptoException ce) {
            disconnect();
            throw ce;
        }
    }

    public final void negotiateSsl(int port) {
        setRemotePort(port);
    }

    @Override
    public final void onErrorCode(int code, String description) {
        if (listener4 != null)
            listener4.onMessage(code, description);
    }

    /**
     * Removes one or more groups (in comma-delimited format) from the buddy's roster item. Leave
     * the Groups blank to delete the roster item.
     */
    public final void removeRosterGroups(String userJid, String groups) {
        UserHostPath user = toJid(userJid);
        EntryHeader roster = findBuddy(user);
        if (roster != null) {
            if ((groups == null) || (groups.length() == 0))
                sendXml("<iq from ='" + account.fullAddress + "' type='set' id='" + nextId() + "'><query xmlns='jabber:iq:roster'><item jid='" + user.userHost + "' subscription='remove'/></query></iq>");
            else {
                String[] existingGroups = Base64Codec.splitString(roster.getMessage(), ",");
                String[] removingGroups = Base64Codec.splitString(groups, ",");
                Vector value = new Vector();
                for (int i = 0; i < existingGroups.length; ++i)
                    if (value.indexOf(existingGroups[i]) < 0)
                        value.add(existingGroups[i]);
                for (int i = 0; i < removingGroups.length; ++i) {
                    value.remove(removingGroups[i]);
                }
                existingGroups = (String[]) (String[]) value.toArray(new String[0]);
                roster.message = Base64Codec.joinWith(existingGroups, ",");
                sendRosterItem(roster);
            }
        }
    }

    @Override
    public final void onCloseStatus(int errorCode, String description) {
        if (compressor != null) {
            compressor.close();
            compressor = null;
        }
        if (listener4 != null)
            listener4.onCloseStatus(errorCode, description);
    }

    @Override
    public final void logDebug(String text) {
        if (lastTextOutput.length() > 0) {
            char ch = lastTextOutput.charAt(lastTextOutput.length() - 1);
            if ((!(ch == ' ')) && (ch != '\n'))
                appendChar(plainText, ' ');
        }
        appendString(rawXml, text);
    }

    @Override
    public final void logDetail(String text) {
        if (text.equalsIgnoreCase("PRE"))
            preformatted = false;
        appendString(rawXml, "</" + text + ">");
    }

    @Override
    public final void onPostConnect() {
        if (listener4 != null)
            listener4.onStart();
    }

    /**
     * Changes the server-side presence status to the specified value.
     */
    public final void setPresence(int state, String status) {
        presenceIndex = state;
        presenceStatus = status;
        if (isConnected())
            sendRaw("<presence><show>" + presenceShowKeys[presenceIndex] + "</show><status>" + escapeXml(presenceStatus) + "</status></presence>");
    }

    @Override
    public final void logError(String text) {
        appendString(rawXml, "<!" + text + ">");
    }

    @Override
    public final void logWarning(String text) {
        appendString(rawXml, "<?" + text + ">");
    }

    @Override
    public final void disconnectTransport() {
        if (isConnected())
            super.disconnectTransport();
    }

    @Override
    public final void logInfo(String keyword) {
        appendString(rawXml, "<" + keyword);
        if (keyword.equalsIgnoreCase("PRE"))
            preformatted = true;
        for (int i = 0; i < htmlTagState.attributes.size(); ++i) {
            NamedParam pair = (NamedParam) htmlTagState.attributes.elementAt(i);
            String key = pair.getName();
            String value = pair.getValue();
            appendString(rawXml, " " + key);
            if (value.length() > 0) {
                char quoteChar = (char) ((value.indexOf("\"") > 0) ? 39 : 34);
                appendString(rawXml, "=" + quoteChar);
                char[] returnValue = value.toCharArray();
                for (int j = 0; j < returnValue.length; ++j) {
                    char ch = returnValue[j];
                    switch (ch) {
                        case '\u0001':
                            appendString(rawXml, "&lt;");
                            break;
                        case '\u0002':
                            appendString(rawXml, "&gt;");
                            break;
                        case '\u0003':
                            appendString(rawXml, "&amp;");
                            break;
                        case '\u0004':
                            appendString(rawXml, "&nbsp;");
                            break;
                        case '\u0005':
                            appendString(rawXml, "&quot;");
                            break;
                        default:
                            appendChar(rawXml, ch);
                            break;
                    }
                }
                appendChar(rawXml, quoteChar);
            }
        }
        appendString(rawXml, ">");
        if (keyword.equalsIgnoreCase("P")) {
            appendString(plainText, "\r\n\r\n");
        } else if ((keyword.equalsIgnoreCase("BR"))
                || (keyword.equalsIgnoreCase("LI"))
                || (keyword.equalsIgnoreCase("DT"))
                || (keyword.equalsIgnoreCase("DD"))
                || (keyword.equalsIgnoreCase("UL"))
                || (keyword.equalsIgnoreCase("H1"))
                || (keyword.equalsIgnoreCase("H2"))
                || (keyword.equalsIgnoreCase("H3"))
                || (keyword.equalsIgnoreCase("H4"))
                || (keyword.equalsIgnoreCase("H5"))
                || (keyword.equalsIgnoreCase("H6"))
                || (keyword.equalsIgnoreCase("H7"))
                || (keyword.equalsIgnoreCase("H8"))
                || (keyword.equalsIgnoreCase("H9"))
                || (keyword.equalsIgnoreCase("DIV"))
                || (keyword.equalsIgnoreCase("OL"))
                || (keyword.equalsIgnoreCase("TR"))) {
            appendString(plainText, "\r\n");
        }
        if ((keyword.equalsIgnoreCase("TD"))
                || (keyword.equalsIgnoreCase("TH"))
                || (keyword.equalsIgnoreCase("LI"))
                || (keyword.equalsIgnoreCase("DT"))
                || (keyword.equalsIgnoreCase("DD"))) {
            appendString(plainText, "  ");
        }
    }

    public final void setUser(String value) {
        if (isConnected())
            throw new CryptoException(602, "Cannot change User while connected.");
        updateAccount(value, customDomain, account.path);
    }

    public final void setServerName(String value) {
        serverName = (value == null) ? "" : value;
    }

    public final void setStreamDomain(String value) {
        streamDomain = (value == null) ? "" : value;
        serverOverridden = false;
    }

    public final void setCustomDomain(String value) {
        customDomain = (value == null) ? "" : value;
    }

    public final void setPassword(String value) {
        password = value;
    }

    public final void setResource(String value) {
        if (isConnected()) {
            throw new CryptoException(602, "Cannot change Resource while connected.");
        }
        updateAccount(account.user, getServerName(), value);
    }

    /**
     * Sets the status message for the current presence state.
     */
    public final void setStatusMessage(String value) {
        setPresence(presenceIndex, value);
    }

    /**
     * Sets the comma-separated list of allowed authentication methods; "*" selects all known methods.
     */
    public final void setAuthMethods(String value) {
        authMethods = parseAuthMethods(value);
        if (authMethods.length == 0)
            throw new CryptoException(202, "Invalid argument: authentication method list contained no recognizable methods.");
    }

    public final void setServerHost(String value) {
        setRemoteHost(value);
        if ((value.equalsIgnoreCase("talk.google.com"))
                || (value.equalsIgnoreCase("talkx.l.google.com"))) {
            setStreamDomain("gmail.com");
            serverOverridden = true;
        } else if (serverOverridden) {
            setStreamDomain("");
            serverOverridden = false;
        }
    }

    public final void setStatusText(String value) {
        synchronized (lock) {
            statusMessage.setLength(0);
            statusMessage.append(value == null ? "" : value);
        }
    }

    /**
     * Sets the directory where received files are saved.
     */
    public final void setFileSaveDir(String value) {
        fileSaveDir = value;
    }

    /**
     * Sets the presence status to "Available for Chat".
     */
    public final void setAvailableStatus() {
        setPresence(1, presenceStatusTexts[1]);
    }

    /**
     * Sends the specified XML as-is over the active connection.
     */
    public final void sendXmlRaw(String data) {
        sendRaw(data);
    }

    /**
     * The user's contacts (buddies), if roster retrieval was enabled.
     */
    public final Vector getBuddies() {
        return buddies;
    }

    /**
     * Refuses or cancels the specified contact's subscription to this user's presence.
     */
    public final void sendUnsubscribed(String userJid) {
        sendRaw("<presence to='" + toJid(userJid).userHost + "' type='unsubscribed'/>");
    }

    /**
     * Sends a chat message to the JID (a bare name takes the server's domain); an empty subject is
     * left out.
     */
    public final void sendMessage(String userJid, String subject, String body) {
        sendRaw("<message to='" + toJid(userJid).fullAddress + "' type='chat' id='XMPPMessage" + (++messageCounter) + "'>"
                + (subject.length() > 0 ? "<subject>" + escapeXml(subject) + "</subject>" : "") + "<body>" + escapeXml(body) + "</body></message>");
    }

    /**
     * Causes the client to subscribe to the specified contact's presence updates.
     */
    public final void sendSubscribe(String userJid) {
        sendRaw("<presence to='" + toJid(userJid).userHost + "' type='subscribe'/>");
    }

    @Override
    public final void disconnect() {
        synchronized (lock) {
            if (!(isConnected())) {

                return;
            }
            try {
                updateStartTime();
                for (int i = 0; i < transfers.size(); ++i) {
                    StreamHolder transfer = (StreamHolder) transfers.get(i);

                    try {
                        transfer.closeStreams(closeStreamAfterTransfer);
                    } catch (IOException ww) {

                    }
                }
                transfers.clear();
                setAvailable(false);
                closeStream();
            } finally {
                super.disconnect();
                while (isConnected()) {
                    sleepRemaining();
                }

                startTime = 0;
            }
        }
    }

    public final void handleStreamStart(String streamName) {
        onErrorCodeOverride(1, streamName);
        streamId = reader.getAttribute("id");
        if (reader.getAttribute("version").equals("1.0")) {
            streamVersion = 1;
        } else {
            supportedMechanisms.add("AuthIQ/Plaintext");
            supportedMechanisms.add("AuthIQ/Digest");
            featuresReceived = true;
        }
        rosterReceived = true;
    }

    public final void handleStreamEnd(String streamName) {
        onErrorCodeOverride(1, streamName);
        closeStream();
    }

    public final void processIncoming(String data) {
        lastStanza = data;
        onErrorCodeOverride(1, data);
        parser.parseDocument(data);
        String nodeName = parser.getNodeName();
        String ns = parser.getNodeNamespace();
        boolean awaitLogic = false;

        // decide whether this stanza answers the request sendAndAwait is waiting for
        if (awaitingResponse) {
            if (((awaitingNames != null) && (awaitingNames.length > 0)) || ((awaitingNamespaces != null) && (awaitingNamespaces.length > 0))) {
                for (int i = 0; (i < awaitingNamespaces.length) && (!(awaitLogic)); ++i)
                    if (ns.equalsIgnoreCase(awaitingNamespaces[i]))
                        awaitLogic = nodeName.equalsIgnoreCase(awaitingNames[i]);
            } else {
                parser.checkXPath("/");
                if (isElement("iq", "")) {
                    String resultId = parser.getAttribute("id");
                    String type = parser.getAttribute("type");
                    awaitLogic = (resultId.equalsIgnoreCase(lastId)) && ((type.equalsIgnoreCase("result")) || (type.equalsIgnoreCase("error")));
                } else {
                    awaitLogic = true;
                }
            }
        }
        try {
            if (nodeName.equalsIgnoreCase("stream:features")) {
                if (streamVersion > 0) {
                    int featureCount = parser.getChildren().size();
                    for (int i = 1; i <= featureCount; ++i) {
                        parser.checkXPath("[" + i + "]");
                        if (isElement("mechanisms", "urn:ietf:params:xml:ns:xmpp-sasl")) {
                            int mechCount = parser.getChildren().size();
                            for (int j = 1; (j <= mechCount) && (!(mechanismsDone)); ++j) {
                                parser.checkXPath("mechanism[" + j + "]");
                                supportedMechanisms.add("SASL/" + parser.getNodeText());
                                parser.checkXPath("..");
                            }
                        } else if (isElement("auth", "jabber:iq:auth")) {
                            supportedMechanisms.add("AuthIQ/Plaintext");
                            supportedMechanisms.add("AuthIQ/Digest");
                        } else if (isElement("bind", "urn:ietf:params:xml:ns:xmpp-bind"))
                            bindRequired = true;
                        else if (isElement("session", "urn:ietf:params:xml:ns:xmpp-session"))
                            sessionRequired = true;
                        else if (isElement("starttls", "urn:ietf:params:xml:ns:xmpp-tls")) {
                            if (parser.hasNode("required")) {
                                if (!(sslSupported))
                                    throw new CryptoException(605, "TLS required but component is operating in plaintext mode.");
                                if (requestedMode == 3)
                                    throw new CryptoException(605, "TLS required but SSL has been disabled.");
                            }
                            if ((sslSupported) && (requestedMode != 3))
                                tlsRequired = true;
                        } else if (isElement("compression", "http://jabber.org/features/compress")) {
                            int compressCount = parser.getChildren().size();
                            for (int j = 1; j <= compressCount; ++j) {
                                parser.checkXPath("method[" + j + "]");
                                compressionMethods.add(parser.getNodeText());
                                parser.checkXPath("..");
                            }
                        }
                        parser.checkXPath("..");
                    }
                }
                featuresReceived = true;
            } else if (nodeName.equalsIgnoreCase("presence"))
                handlePresence();
            else if (nodeName.equalsIgnoreCase("message"))
                handleMessage();
            else if (nodeName.equalsIgnoreCase("iq"))
                handleIq();
            else if ((nodeName.equalsIgnoreCase("stream:error")) && (!(awaitLogic))) {
                handleStreamError(false);
            } else if (nodeName.equalsIgnoreCase("stream:stream")) {
                String newMsg = "XML data is invalid: encountered unknown root element tag \"" + parser.getNodeName() + "\".";
                setError(new CryptoException(603, newMsg));
            }
        } catch (CryptoException e) {
            if (awaitLogic)
                setError(e);
            else
                onError(e);
        }
        if ((awaitingResponse) && (awaitLogic)) {
            awaitingNamespaces = null;
            awaitingNames = null;
            awaitingResponse = false;
        }
        lock.notifyAll();
    }

}
