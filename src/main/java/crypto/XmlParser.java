/*
 * Parses XML-like markup one character at a time: feedString and parse push each character through
 * feedChar, which counts it, optionally records it in contentCache, and hands it to processChar.
 * processChar is a state machine whose state, lookback characters and buffers persist between
 * calls, so input may arrive in pieces. Text, entities, tags, attributes, comments, CDATA
 * sections, processing instructions and declarations go out through the emit methods to an
 * optional LogListener. With validating set, names resolve against a stack of namespace scopes
 * kept in step with open tags, and mismatched end tags throw. With buildDom set, XmlElement nodes
 * are linked through domCursor, and selectNode chooses one node that the getNode*, getContent and
 * getAttribute accessors then read.
 */
package crypto;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Instances keep mutable parse state between calls, so one instance serves one input stream at a
 * time; reset or parseDocument clears that state and keeps the configuration and the element
 * cache.
 */
public class XmlParser extends ConfigurableBase {

    // parser states
    private static final int TEXT = 0, OUTSIDE_TAG = 8, LEFT_BRACE = 2, TAG_NAME = 1, PI_CLOSE = 21,
                    TAG_TERMINATOR = 3, ATTR_NAME = 4, LEFT_WHITESPACE = 5, ATTR_EQUAL = 6,
                    EQUAL_RIGHT_WHITESPACE = 7, ENTITY = 14, PRE_ENTITY = 15,
                    SINGLE_QUOTE = 11, DOUBLE_QUOTE = 12, FORWARD_SLASH = 13,
        SQUOTED_ENTITY = 16, DQUOTED_ENTITY = 17,
        BANG = 22, DOCTYPE_OPEN = 23, DOCTYPE_AFTER = 18, CDATA_OPEN = 25,
        POST_CDATA = 24,
        CDATA_SQ_OPEN = 26, CDATA_DQ_OPEN = 27, CDATA_BR_OPEN = 28,
        HYPHEN_TWO = 19, ELEMENT_END_MARKUP = 29,
        PRECOMMENT = 30,
        ENDABLE_COMMENT = 20,
        CLOSED_COMMENT = 31;
    /**
     * NULL is a space. resetState stores it as "no previous character", so checks on prevChar
     * cannot tell a fresh start from a preceding space.
     */
    private static final char NULL = ' ', LEFT_BRACE_CHAR = '<', RIGHT_BRACE_CHAR = '>',
                      SQUOTE = '\'', DQUOTE = '\"', NEWLINE = '\n', HYPHEN = '-',
                      BANG_CHAR = '!', AMP_CHAR = '&', SEMI_CHAR = ';', POUND_CHAR = '#',
                      UNDERSCORE = '_', PERIOD = '.', COLON = ':', QMARK = '?',
                      BRACKET_OPEN = '[', BRACKET_CLOSE = ']', SLASH_CHAR = '/', EQUAL_CHAR = '=';
    /**
     * Option names recognised by applyConfig. For most of them a valueless option reads the
     * current setting and an option with a value changes it.
     */
    private static final String
        PREFIX_OPTION = "IgnoreBadAttributePrefixes", ELEM_PREFIX_OPTION = "IgnoreBadElementPrefixes",
        CACHE_OPTION = "CacheContent",
        HTML_COMMENTS_OPTION = "HTMLComments",
        XPATH_RESOLVE_OPTION = "ResolveXPathOnSet",
        CUSTOM_NAMESPACES_OPTION = "CustomNamespace",
        PRESERVE_WHITESPACE = "PreserveWhitespace",
        ERROR_ON_MISSING_ATTR = "ErrorOnEmptyAttr",
        HAS_XPATH = "HasXPath",
        CHECK_PENDING_EXCEPT = "CheckPendingException";
    /**
     * FORWARD_SLASH_S splits path queries. CDATA is compared with the keyword between "<![" and
     * "[" to decide whether a section's body joins the node text.
     */
    private static final String FORWARD_SLASH_S = "/", CDATA = "CDATA";
    private static final String XMLNS = "xmlns", XML_PREFIX = "xml";
    /**
     * The error codes are passed to CryptoException. IGNORE_PREFIX_ERROR and IGNORE_NS_ELEM are
     * single bits tested against prefixErrorFlags.
     */
    private static final int XPATH_ERROR = 207, IGNORE_PREFIX_ERROR = 1, IGNORE_NS_ELEM = 2;
    /**
     * 202 and 203 are thrown by the element and attribute namespace resolvers. NO_DOM is thrown
     * when a DOM is needed but none was built.
     */
    private static final int BAD_ELEMENT_PREFIX = 202,
            BAD_ATTRIBUTE_PREFIX = 203, NO_DOM = 210;
    /**
     * Thrown by getAttribute only when errorOnMissingAttr is set.
     */
    private static final int ERR_ATTR_DOES_NOT_EXIST = 107;

    // name=value pairs of a processing instruction
    private static PatternMatcher attributePattern = new PatternMatcher ("(\\w*)=(\"|')?((?:(?<=')[^']*)|(?:(?<=\")[^\"]*)|[\\w]*)\\2?");

    /**
     * resetState installs this as the default namespace at the start of each parse.
     */
    private Namespace emptyNamespace = new Namespace ("", "");
    // the "xml" prefix is bound without a declaration (xml:lang in every XMPP stream header)
    private static final Namespace xmlNamespace = new Namespace ("http://www.w3.org/XML/1998/namespace", XML_PREFIX);

    // parser variables
    private int state = TEXT;
    /**
     * prevChar and pp are the last and second-to-last characters handled. States look back at them
     * to recognise "/>", "?>", "]]>" and "--" without extra states.
     */
    private char prevChar = '\0', pp = '\0';
    /**
     * textBuffer gathers character data until it is flushed. tagBuffer is reused in turn for tag
     * names, attribute names, attribute values, and comment and declaration bodies.
     * entityNameBuffer holds the name after '&' and entityValueBuffer holds its replacement.
     */
    private StringBuffer textBuffer = null, entityNameBuffer = null,
                 tagBuffer = null, entityValueBuffer = null, recordBuffer = null;
    /**
     * When caching is on, this holds every character fed so far, and XmlElement offsets index into
     * it.
     */
    protected StringBuffer contentCache = null;
    /**
     * elementName is set when a start tag's name ends and is consumed by startElement or
     * closeEmptyElement.
     */
    private String elementName = null, attributeName = null;
    /**
     * setBuildDom(true) also turns validating on, because the DOM is built from namespace-resolved
     * entries.
     */
    private boolean validating = false, buildDom = false, htmlComments = false;
    /**
     * openElements is a stack of open tag names and is used only when validating. namespaceScopes
     * holds one slot per open tag, null until an xmlns attribute fills it. namespaces is the flat
     * list of declarations passed to each new DOM node.
     */
    protected Vector openElements = null, namespaceScopes = null, namespaces = null;
    /**
     * Maps a qualified name, or "name:uri" once a URI is known, to its resolved entry.
     */
    protected Hashtable elementCache = new Hashtable ();
    /**
     * When false, declarations still enter the scopes but are not added to the flat namespaces
     * list.
     */
    private boolean trackNamespaces = true;
    private String xpathContext = "";
    /**
     * Decides whether selectNode stores the node's resolved path or the query text as
     * xpathContext.
     */
    private boolean resolveXPathOnSet = true;
    /**
     * Namespaces added through the CustomNamespace option; resetState installs them as the
     * outermost scope.
     */
    private Vector customNamespaces = new Vector ();

    /**
     * Attributes of the tag being parsed. After selectNode this field refers to the selected
     * node's own list.
     */
    protected Vector attributes = null;

    /**
     * domCursor is the innermost open node while parsing. endElement stops climbing at a node
     * without a parent, so after a full parse it is the root. xpathNode is the node chosen by
     * selectNode.
     */
    protected XmlElement domCursor = null, xpathNode = null;

    private Namespace defaultNamespace = null;

    // configuration variables
    private String extraNameChars = "", extraWhitespaceChars = "";
    /**
     * The value 3 sets both ignore bits, so undeclared prefixes do not throw unless an option
     * clears a bit.
     */
    private int prefixErrorFlags = 3;
    /**
     * flushOnNewline flushes text at each newline. inScript is set inside a SCRIPT element, where
     * start tags are passed through as text.
     */
    private boolean flushOnNewline = true, inScript = false, preserveWhitespace = false;
    private boolean errorOnMissingAttr = false;
    /**
     * Count of characters fed, so the character just fed sits at contentCache index charCount - 1.
     */
    private int charCount = 0;
    /**
     * Offset of the current tag's '<'. Example: for "ab<c", '<' is at index 2; when 'c' is handled
     * charCount is 4, so 4 - 2 = 2.
     */
    private int tagStartPos = 0;
    /**
     * Receives every parse event. When it is null, events are dropped and entities are not
     * transformed.
     */
    private LogListener handler = null;
    /**
     * When true, throwPendingErrorOrWarning runs after every character, so an error is raised at
     * the character that caused it.
     */
    private boolean checkPending = true;

    /**
     * Only a LogListener is kept as the handler. Any other object leaves the parser silent while
     * it still parses.
     */
    public XmlParser (Object logger, Object configurator) {
        super (configurator);

        if (logger instanceof LogListener) {
            this.handler = (LogListener) logger;
        }
        // The buffers and vectors must exist before resetState, which clears them.
        contentCache = new StringBuffer ();
        textBuffer = new StringBuffer ();
        entityNameBuffer = new StringBuffer (16);
        tagBuffer = new StringBuffer (16);
        entityValueBuffer = new StringBuffer (16);
        openElements = new Vector ();
        namespaceScopes = new Vector ();
        attributes = new Vector ();
        namespaces = new Vector ();
        resetState ();
    }

    /**
     * The cache key is fullName alone, or "fullName:description" when a URI is given. An entry is
     * rebuilt when missing, or when a plain key is requested and the cached entry already carries
     * a URI, so a plain lookup never returns a namespaced entry. The arguments map to ConfigEntry
     * as prefix to name, local name to key and URI to description.
     */
    private ConfigEntry lookupElement (String fullName, String prefix, String name, String description) {
        String cacheName = (description != null && description.length () > 0) ?
                fullName + ":" + description : fullName;
        ConfigEntry element = (ConfigEntry) elementCache.get (cacheName);
        if (element == null || (cacheName.equals (fullName) && element.description != null &&
                element.description.length () > 0)) {
            element = new ConfigEntry (prefix, name, description, fullName);
            // A namespaced entry is stored under both keys, so a later plain lookup by fullName
            // finds it first.
            NetUtils.putEntry (elementCache, cacheName, element);
            // also save name w/out namespace, as a convenience
            if (description != null && description.length () > 0)
                NetUtils.putEntry (elementCache, fullName, element);
        }
        return (element);
    }

    /**
     * Returns the recorded content between two offsets; getContent and getRawContent pass node
     * offsets.
     */
    private String cacheSlice (int start, int end) {
        return Base64Codec.substringOf(contentCache, start, end);
    }

    // 0: plain text, 1: whitespace, 2: text with trailing whitespace split off,
    // 3: like 2 but the trailing whitespace stays buffered
    private void flushText (int mode) {
        // An empty buffer makes every mode a no-op, so extra flushes are harmless.
        if (textBuffer.length () != 0) {
            switch (mode) {
            case 0: {
                String text = textBuffer.toString ();
                emitDecodedText (text);
                if (buildDom && domCursor != null)
                    domCursor.text.append (text);
                break;
            }
            case 1:
                emitText (textBuffer.toString ());
                break;
            case 2: {
                // Scans back past trailing whitespace. Example: "ab  " has length 4; indexes 3 and
                // 2 are spaces and index 1 is 'b', so length becomes 2. An all-whitespace buffer
                // leaves length at 0.
                int length = textBuffer.length ();
                while (length > 0) {
                    length--;
                    if (!isWhitespace (Base64Codec.charAt(textBuffer, length))) {
                        length++;
                        break;
                    }
                }
                // With preserveWhitespace, the trailing whitespace stays part of the decoded text.
                if (preserveWhitespace)
                    length = textBuffer.length ();
                if (length > 0) {
                    String text = Base64Codec.substringOf(textBuffer, 0, length);
                    emitDecodedText (text);
                    if (buildDom && domCursor != null)
                        domCursor.text.append (text);
                }
                // The trailing whitespace that was split off goes out separately as plain text.
                if (length < textBuffer.length ())
                    emitText (Base64Codec.bufferSubstringFrom(textBuffer, length));
                break;
            }
            case 3: {
                int length = textBuffer.length ();
                while (length > 0) {
                    length--;
                    if (!isWhitespace (Base64Codec.charAt(textBuffer, length))) {
                        length++;
                        break;
                    }
                }
                if (length > 0) {
                    String text = Base64Codec.substringOf(textBuffer, 0, length);
                    emitDecodedText (text);
                    if (buildDom && domCursor != null)
                        domCursor.text.append (text);
                }
                // The trailing whitespace is kept in a fresh buffer so it can join the next text.
                // The early return skips the clearing below.
                textBuffer = new StringBuffer (Base64Codec.bufferSubstringFrom(textBuffer, length));
                return;
            }
            default:
                break;
            }
            // Modes 0 to 2 leave the buffer empty.
            textBuffer.setLength (0);
        }
    }

    /**
     * The XML whitespace characters, plus any in extraWhitespaceChars.
     */
    private boolean isWhitespace (char ch) {
        return (ch == ' ' || ch == '\t' || ch == '\n' || ch == '\r' || ch == '\f' ||
            (extraWhitespaceChars.indexOf (ch) != -1));
    }

    /**
     * A name character is a start character, '-', '.', a digit, a middle dot, a combining mark, a
     * connector from the listed range, or one of extraNameChars.
     */
    private boolean isNameChar (char ch) {
        return (isNameStartChar (ch) || ch == HYPHEN || ch == PERIOD || (ch >= '0' && ch <= '9') ||
                ch == '\u00B7' || (ch >= '\u0300' && ch <= '\u036F') || (ch >= '\u203F' &&
                ch <= '\u2040') || extraNameChars.indexOf (ch) != -1);
    }

    /**
     * The colon counts as a start character, so "p:name" is read as one token and split into
     * prefix and local name later. Surrogates are outside every range because input is handled one
     * char at a time.
     */
    private static boolean isNameStartChar (char ch) {
        return (ch == COLON || (ch >= 'A' && ch <= 'Z') || ch == UNDERSCORE || (ch >= 'a' && ch <= 'z')
                || (ch >= '\u00C0' && ch <= '\u00D6') || (ch >= '\u00D8' && ch <= '\u00F6') ||
                (ch >= '\u00F8' && ch <= '\u02FF') || (ch >= '\u0370' && ch <= '\u037D') ||
                (ch >= '\u037F' && ch <= '\u1FFF') || (ch >= '\u200C' && ch <= '\u200D') ||
                (ch >= '\u2070' && ch <= '\u218F') || (ch >= '\u2C00' && ch <= '\u2FEF') ||
                ch >= '\u3001' && ch <= '\uD7FF' || ch >= '\uF900' && ch <= '\uFDCF' || ch >= '\uFDF0'
                && ch <= '\uFFFD');
    }

    private void appendText (char ch) {
        textBuffer.append (ch);
    }

    private void resolveEntity (char ending) {
        // Pending text is flushed first so the entity's output follows the text before it.
        flushText (0);
        entityValueBuffer.setLength (0);
        String entity = entityNameBuffer.toString ();

        // Only in DOM mode are the five predefined entities and numeric references decoded.
        // Example: "#65" and "#x41" both give 'A'.
        if (buildDom) {
            if (entity.equals ("lt"))
                entityValueBuffer.append ("<");
            else if (entity.equals ("gt"))
                entityValueBuffer.append (">");
            else if (entity.equals ("amp"))
                entityValueBuffer.append ("&");
            else if (entity.equals ("apos"))
                entityValueBuffer.append ("\'");
            else if (entity.equals ("quot"))
                entityValueBuffer.append ("\"");
            else if (entity.startsWith ("#"))
                try {
                    char ch;

                    // "#x" is tested first; otherwise the whole "#x41" would be read as decimal
                    // and fail.
                    if (entity.startsWith ("#x"))
                        ch = (char) (int) Base64Codec.parseHexInt (Base64Codec.substringFrom (entity, 2));
                    else
                        ch = (char) Integer.parseInt (Base64Codec.substringFrom (entity, 1));
                    entityValueBuffer.append (ch);
                } catch (Exception e) {
                    // malformed character reference is kept as raw text
                }
        }
        // The buffer is empty for an unknown name, outside DOM mode, or when a number failed to
        // parse. The raw form is then rebuilt, e.g. "&foo;".
        if (entityValueBuffer.length () == 0) {
            entityValueBuffer.append (AMP_CHAR);
            entityValueBuffer.append (entity);
            // A terminator other than ';' is not part of the entity; the calling state handles
            // that character again.
            if (ending == SEMI_CHAR)
                entityValueBuffer.append (ending);
        }
        // The handler may replace the value before the calling state uses it.
        transformEntity (entity, entityValueBuffer);
        entityNameBuffer.setLength (0);
    }

    private void startElement (boolean selfClosed) {
        ConfigEntry ce = null;

        // Validating resolves the name against the namespaces in scope; otherwise a bare entry is
        // built with no namespace work.
        if (validating)
            ce = resolveElement (elementName);
        else
            ce = new ConfigEntry (elementName);
        // The length test skips the case-insensitive compare for most names.
        if (elementName.length () == 6 && elementName.equalsIgnoreCase ("SCRIPT"))
            inScript = true;
        emitTagName (ce.description, ce.key, elementName, selfClosed);
        // The new node's parent is the current cursor, and it becomes the cursor. It receives the
        // attribute and namespace lists, tagStartPos, and charCount at the tag's '>'.
        if (buildDom)
            domCursor = new XmlElement (domCursor, ce, attributes, namespaces, tagStartPos, charCount);
        // A new vector is made instead of clearing, because the DOM node now holds the old one.
        attributes = new Vector ();
        elementName = "";
    }

    /**
     * Handles one character. The loop repeats only through continue, which re-dispatches the same
     * character in a new state. A break leaves the switch to update the lookback and check pending
     * errors. OUTSIDE_TAG falls into TEXT, and LEFT_BRACE into TAG_NAME, so the character is
     * handled in the next state in the same pass.
     */
    private void processChar (char ch) {
        while (true) {
            switch (state) {
            case OUTSIDE_TAG:
                // Whitespace after a tag is buffered, because it may be indentation only.
                if (isWhitespace (ch)) {
                    appendText (ch);
                    break;
                }
                // Buffered whitespace goes out as plain whitespace, except under
                // preserveWhitespace when the text continues; there it stays buffered and joins
                // the text.
                if (ch == LEFT_BRACE_CHAR || !preserveWhitespace)
                    flushText (1);
                state = TEXT;
                // the character starts text
            case TEXT:
                switch (ch) {
                case NEWLINE:
                    appendText (ch);
                    // Each line is flushed as it ends, but its trailing whitespace is held back
                    // for the next flush.
                    if (flushOnNewline)
                        flushText (3);
                    break;
                case AMP_CHAR:
                    entityNameBuffer.setLength (0);
                    state = ENTITY;
                    break;
                case LEFT_BRACE_CHAR:
                    // Text before a tag is flushed with its trailing whitespace split off.
                    flushText (2);
                    tagBuffer.setLength (0);
                    state = LEFT_BRACE;
                    break;
                default:
                    appendText (ch);
                    break;
                }
                break;

            case LEFT_BRACE:
                tagStartPos = charCount - 2;
                // '<' followed by anything else, e.g. the space in "a < b", is literal text, and
                // the character is handled again as text.
                if (!isNameStartChar (ch) && ch != SLASH_CHAR && ch != QMARK && ch != BANG_CHAR) {
                    // '<' immediately followed by a non-start char is plain text
                    appendText (LEFT_BRACE_CHAR);
                    state = TEXT;
                    continue;
                }
                state = TAG_NAME;
                // the character belongs to the tag name
            case TAG_NAME:
                if (isNameChar (ch)) {
                    tagBuffer.append (ch);
                    break;
                }
                // "<!" starts a comment, CDATA section or declaration.
                if (ch == BANG_CHAR) {
                    tagBuffer.setLength (0);
                    flushText (0);
                    state = BANG;
                    break;
                }
                // "<?" starts a processing instruction collected until "?>".
                if (ch == QMARK) {
                    tagBuffer.setLength (0);
                    flushText (0);
                    state = PI_CLOSE;
                    break;
                }
                // Only a '/' right after '<' starts an end tag. A later '/', as in "<br/", ends
                // the name and is handled by the tag states.
                if (ch == SLASH_CHAR && prevChar == LEFT_BRACE_CHAR) {
                    state = FORWARD_SLASH;
                    break;
                }
                // Inside SCRIPT, a start tag is kept as text: '<' and the name so far are added,
                // and the ending character is handled again as text.
                if (inScript) {
                    appendText (LEFT_BRACE_CHAR);
                    appendRaw (tagBuffer.toString ());
                    state = TEXT;
                    continue;
                }
                flushText (0);
                elementName = tagBuffer.toString ();
                tagBuffer.setLength (0);
                attributeName = "";
                // Pushes an empty scope slot for this tag. xmlns attributes fill it, and
                // endElement pops it, also for self-closing tags.
                namespaceScopes.add (null);
                if (validating)
                    openElements.addElement (elementName);
                // Handles a bare "<br>"; "<br/>" reaches '>' through TAG_TERMINATOR, where the
                // preceding '/' selects closeEmptyElement.
                if (ch == RIGHT_BRACE_CHAR) {
                    if (prevChar == SLASH_CHAR)
                        closeEmptyElement ();
                    else
                        startElement (false);
                    state = OUTSIDE_TAG;
                    break;
                }
                state = TAG_TERMINATOR;
                break;

            // Between attributes, whitespace and '/' are skipped. '>' closes the tag, as an empty
            // element when the character before it was '/'. Any other character starts an
            // attribute name.
            case TAG_TERMINATOR:
                if (!isWhitespace (ch) && ch != SLASH_CHAR) {
                    if (ch == RIGHT_BRACE_CHAR) {
                        if (prevChar == SLASH_CHAR)
                            closeEmptyElement ();
                        else
                            startElement (false);
                        state = OUTSIDE_TAG;
                        break;
                    }
                    tagBuffer.append (ch);
                    state = ATTR_NAME;
                }
                break;

            // The name ends at whitespace, '>', '=' or '/'.
            case ATTR_NAME:
                if (!isWhitespace (ch) && ch != RIGHT_BRACE_CHAR && ch != EQUAL_CHAR && ch != SLASH_CHAR) {
                    tagBuffer.append (ch);
                    break;
                }
                attributeName = tagBuffer.toString ();
                tagBuffer.setLength (0);
                if (isWhitespace (ch)) {
                    state = LEFT_WHITESPACE;
                    break;
                }
                // An attribute with no '=', e.g. "<input disabled>", is recorded with an empty
                // value, since tagBuffer was just cleared.
                if (ch != EQUAL_CHAR)
                    processAttribute ();
                if (ch == RIGHT_BRACE_CHAR) {
                    if (prevChar == SLASH_CHAR)
                        closeEmptyElement ();
                    else
                        startElement (false);
                    state = OUTSIDE_TAG;
                    break;
                }
                state = (ch == EQUAL_CHAR) ? ATTR_EQUAL : LEFT_WHITESPACE;
                break;

            // After a name and whitespace: '=' expects a value. Any other character means the
            // previous attribute had no value and starts the next name.
            case LEFT_WHITESPACE:
                if (!isWhitespace (ch)) {
                    switch (ch) {
                    case EQUAL_CHAR:
                        state = ATTR_EQUAL;
                        break;
                    case RIGHT_BRACE_CHAR:
                        processAttribute ();
                        if (prevChar == SLASH_CHAR)
                            closeEmptyElement ();
                        else
                            startElement (false);
                        state = OUTSIDE_TAG;
                        break;
                    default:
                        processAttribute ();
                        tagBuffer.append (ch);
                        state = ATTR_NAME;
                        break;
                    }
                }
                break;

            // After '=': a quote selects a quoted value, '&' starts an entity inside an unquoted
            // value, and any other character starts an unquoted value. '>' with no value throws
            // when validating.
            case ATTR_EQUAL:
                if (!isWhitespace (ch)) {
                    switch (ch) {
                    case DQUOTE:
                        state = DOUBLE_QUOTE;
                        break;
                    case AMP_CHAR:
                        entityNameBuffer.setLength (0);
                        state = PRE_ENTITY;
                        break;
                    case SQUOTE:
                        state = SINGLE_QUOTE;
                        break;
                    case RIGHT_BRACE_CHAR:
                        if (validating)
                            throw new CryptoException (204, "Invalid XML markup.");
                        processAttribute ();
                        if (prevChar == SLASH_CHAR)
                            closeEmptyElement ();
                        else
                            startElement (false);
                        state = OUTSIDE_TAG;
                        break;
                    default:
                        tagBuffer.append (ch);
                        state = EQUAL_RIGHT_WHITESPACE;
                        break;
                    }
                }
                break;

            case EQUAL_RIGHT_WHITESPACE:
                // unquoted attribute value
                if (ch == AMP_CHAR) {
                    entityNameBuffer.setLength (0);
                    state = PRE_ENTITY;
                    break;
                }
                if (!isWhitespace (ch) && ch != RIGHT_BRACE_CHAR) {
                    tagBuffer.append (ch);
                    break;
                }
                // In "<x a=b/>" the '/' was collected into the value, so "b/" is trimmed to "b"
                // before the element closes.
                if (ch == RIGHT_BRACE_CHAR && prevChar == SLASH_CHAR)
                    tagBuffer.setLength (tagBuffer.length () - 1);
                processAttribute ();
                if (ch == RIGHT_BRACE_CHAR) {
                    if (prevChar == SLASH_CHAR)
                        closeEmptyElement ();
                    else
                        startElement (false);
                    state = OUTSIDE_TAG;
                    break;
                }
                state = TAG_TERMINATOR;
                break;

            // The value runs to the matching quote, so a double quote inside single quotes is
            // literal.
            case SINGLE_QUOTE:
                switch (ch) {
                case AMP_CHAR:
                    entityNameBuffer.setLength (0);
                    state = SQUOTED_ENTITY;
                    break;
                case SQUOTE:
                    processAttribute ();
                    state = TAG_TERMINATOR;
                    break;
                default:
                    tagBuffer.append (ch);
                    break;
                }
                break;

            case DOUBLE_QUOTE:
                switch (ch) {
                case DQUOTE:
                    processAttribute ();
                    state = TAG_TERMINATOR;
                    break;
                case AMP_CHAR:
                    entityNameBuffer.setLength (0);
                    state = DQUOTED_ENTITY;
                    break;
                default:
                    tagBuffer.append (ch);
                    break;
                }
                break;

            case FORWARD_SLASH:
                // "</" followed by a non-name-start character is literal text. The character is
                // then handled again in TEXT by a nested call.
                if (prevChar == SLASH_CHAR && !isNameStartChar (ch)) {
                    appendRaw ("</");
                    state = TEXT;
                    processChar (ch);
                    break;
                }
                if (isNameChar (ch)) {
                    tagBuffer.append (ch);
                    break;
                }
                // The first non-name character ends the end-tag name and is handled again in
                // ELEMENT_END_MARKUP.
                state = ELEMENT_END_MARKUP;
                processChar (ch);
                break;

            case ENTITY:
                // '#' is accepted so numeric references such as "#65" stay in the name.
                if (!isNameChar (ch) && ch != POUND_CHAR) {
                    if (!isRecording ()) {
                        resolveEntity (ch);
                        appendRaw (entityValueBuffer.toString ());
                    } else {
                        // While recording, the entity is not resolved, and its name and terminator
                        // are added as text.
                        appendRaw (entityNameBuffer.toString ());
                        appendText (ch);
                        entityNameBuffer.setLength (0);
                    }
                    state = TEXT;
                    // ';' belongs to the entity and is consumed; any other terminator is handled
                    // again as text.
                    if (ch != SEMI_CHAR)
                        continue;
                    break;
                }
                entityNameBuffer.append (ch);
                break;

            // An entity inside an unquoted attribute value. The resolved value joins tagBuffer,
            // and parsing of the value goes on.
            case PRE_ENTITY:
                if (!isNameChar (ch) && ch != POUND_CHAR) {
                    resolveEntity (ch);
                    tagBuffer.append (entityValueBuffer.toString ());
                    state = EQUAL_RIGHT_WHITESPACE;
                    if (ch != SEMI_CHAR)
                        continue;
                    break;
                }
                entityNameBuffer.append (ch);
                break;

            case SQUOTED_ENTITY:
                if (!isNameChar (ch) && ch != POUND_CHAR) {
                    // While recording, single-quoted values keep the raw "&name" and its
                    // terminator.
                    if (!isRecording ()) {
                        resolveEntity (ch);
                        tagBuffer.append (entityValueBuffer.toString ());
                    } else {
                        tagBuffer.append ("&");
                        tagBuffer.append (entityNameBuffer.toString ());
                        tagBuffer.append (ch);
                        entityNameBuffer.setLength (0);
                    }
                    state = SINGLE_QUOTE;
                    if (ch != SEMI_CHAR)
                        continue;
                    break;
                }
                entityNameBuffer.append (ch);
                break;

            case DQUOTED_ENTITY:
                if (!isNameChar (ch) && ch != POUND_CHAR) {
                    resolveEntity (ch);
                    tagBuffer.append (entityValueBuffer.toString ());
                    state = DOUBLE_QUOTE;
                    if (ch != SEMI_CHAR)
                        continue;
                    break;
                }
                entityNameBuffer.append (ch);
                break;

            // Reached when an end tag's name is followed by something other than whitespace or
            // '>'. Characters are skipped up to '>', and validating throws.
            case DOCTYPE_AFTER:
                if (validating)
                    throw new CryptoException (204, "Invalid XML markup.");
                if (ch == RIGHT_BRACE_CHAR)
                    state = TEXT;
                break;

            // After "<!-": a second '-' opens a comment with an empty body. Anything else makes it
            // a declaration, with the '-' kept in its text.
            case HYPHEN_TWO:
                if (ch == HYPHEN) {
                    tagBuffer.setLength (0);
                    state = ENDABLE_COMMENT;
                    break;
                }
                state = DOCTYPE_OPEN;
                tagBuffer.append (ch);
                break;

            case ENDABLE_COMMENT:
                // comment body
                if (ch == HYPHEN) {
                    state = PRECOMMENT;
                    break;
                }
                tagBuffer.append (ch);
                break;

            case PI_CLOSE:
                // The '?' of "?>" was already appended and is removed here.
                if (ch == RIGHT_BRACE_CHAR && prevChar == QMARK) {
                    if (tagBuffer.length () > 0)
                        tagBuffer.setLength (tagBuffer.length () - 1);
                    flushText (0);
                    String tb = tagBuffer.toString ();
                    int spc = tb.indexOf (" ");

                    // The text after the first space is split into name=value pairs. Example: `xml
                    // version="1.0" encoding="utf-8"` yields version=1.0 and encoding=utf-8, and
                    // the encoding becomes the charset for later text output.
                    if (spc >= 0) {
                        String decl = tb.substring (spc + 1);
                        MatchCursor matcher = attributePattern.match (decl);
                        if (matcher.found) {
                            do {
                                String n = matcher.group (1);
                                String v = matcher.group (3);
                                if (n.equalsIgnoreCase ("encoding"))
                                    setCharset (v);
                                attributes.add (new NamedParam (n, "", "", v));
                            } while (matcher.find ());
                        }
                    }
                    // The whole instruction text goes to the handler's warning channel.
                    if (handler != null)
                        handler.logWarning (tb);

                    // The instruction's pairs are dropped so they do not end up on the next
                    // element.
                    attributes.clear ();
                    tagBuffer.setLength (0);
                    state = OUTSIDE_TAG;
                    break;
                }
                tagBuffer.append (ch);
                break;

            // After "<!": '[' opens a bracketed section, '-' may open a comment, and '>' ends an
            // empty "<!>". Anything else starts a declaration body.
            case BANG:
                if (ch == BRACKET_OPEN) {
                    state = CDATA_OPEN;
                    break;
                }
                if (ch == HYPHEN) {
                    tagBuffer.append (ch);
                    state = HYPHEN_TWO;
                    break;
                }
                if (ch == RIGHT_BRACE_CHAR) {
                    state = OUTSIDE_TAG;
                    break;
                }
                state = DOCTYPE_OPEN;
                tagBuffer.append (ch);
                break;

            case DOCTYPE_OPEN:
                // The declaration ends at a '>' outside any bracketed or quoted part. Its full
                // text goes to the handler's error channel.
                if (ch == RIGHT_BRACE_CHAR) {
                    state = OUTSIDE_TAG;
                    flushText (0);
                    String declaration = tagBuffer.toString ();
                    if (handler != null)
                        handler.logError (declaration);
                    tagBuffer.setLength (0);
                    break;
                }
                // '[', '"' and '\'' open nested parts in which '>' does not end the declaration.
                if (ch == BRACKET_OPEN)
                    state = CDATA_BR_OPEN;
                else if (ch == DQUOTE)
                    state = CDATA_DQ_OPEN;
                else if (ch == SQUOTE)
                    state = CDATA_SQ_OPEN;
                tagBuffer.append (ch);
                break;

            case POST_CDATA:
                // inside a CDATA section, which ends with "]]>"
                if (ch == RIGHT_BRACE_CHAR && prevChar == BRACKET_CLOSE && pp == BRACKET_CLOSE) {
                    textBuffer.setLength (textBuffer.length () - 2);
                    emitCData ();
                    state = TEXT;
                    break;
                }
                textBuffer.append (ch);
                break;

            case CDATA_OPEN:
                // After "<![" the keyword collects in tagBuffer until the second '[' opens the
                // body.
                if (ch == BRACKET_OPEN) {
                    state = POST_CDATA;
                    break;
                }
                // A keyword closed by "]>" with no body is emitted with empty text, after its ']'
                // is removed.
                if (ch == RIGHT_BRACE_CHAR && prevChar == BRACKET_CLOSE) {
                    tagBuffer.setLength (tagBuffer.length () - 1);
                    emitCData ();
                    state = TEXT;
                    break;
                }
                tagBuffer.append (ch);
                break;

            // Quoted and bracketed parts of a declaration are copied as they are until their
            // closing character returns to DOCTYPE_OPEN.
            case CDATA_SQ_OPEN:
                if (ch == SQUOTE)
                    state = DOCTYPE_OPEN;
                tagBuffer.append (ch);
                break;

            case CDATA_DQ_OPEN:
                if (ch == DQUOTE)
                    state = DOCTYPE_OPEN;
                tagBuffer.append (ch);
                break;

            case CDATA_BR_OPEN:
                if (ch == BRACKET_CLOSE)
                    state = DOCTYPE_OPEN;
                tagBuffer.append (ch);
                break;

            case ELEMENT_END_MARKUP:
                // Whitespace after an end-tag name is skipped. The first other character closes
                // the element, and if it is not '>' the rest up to '>' is skipped.
                if (!isWhitespace (ch)) {
                    endElement (false);
                    state = (ch != RIGHT_BRACE_CHAR) ? DOCTYPE_AFTER : OUTSIDE_TAG;
                }
                break;

            case PRECOMMENT:
                // "--" ends the comment body. It is emitted now unless recording, in which case it
                // is emitted at the closing '>'.
                if (ch == HYPHEN) {
                    if (!isRecording ())
                        emitComment ();
                    state = CLOSED_COMMENT;
                    break;
                }
                // a single hyphen is part of the comment text
                tagBuffer.append (prevChar);
                tagBuffer.append (ch);
                state = ENDABLE_COMMENT;
                break;

            case CLOSED_COMMENT:
                // With HTML comments, whitespace and further "--" after a comment's end are
                // tolerated. A '-' goes back through HYPHEN_TWO, where a second '-' starts a new
                // comment body.
                if (htmlComments) {
                    if (ch == HYPHEN) {
                        state = HYPHEN_TWO;
                        break;
                    }
                    if (Character.isWhitespace (ch))
                        break;
                }
                // Otherwise only '>' may follow "--".
                if (ch != RIGHT_BRACE_CHAR)
                    throw new CryptoException (204, "Invalid XML: extra characters in comment declaration.");
                if (isRecording ())
                    emitComment ();
                state = OUTSIDE_TAG;
                break;

            default:
                break;
            }
            // The lookback is updated after handling, so every state sees the character before the
            // current one.
            pp = prevChar;
            prevChar = ch;
            // Errors or warnings left pending by handlers are raised at the character that caused
            // them.
            if (checkPending)
                throwPendingErrorOrWarning ();
            return;
        }
    }

    /**
     * The tag name is read from tagBuffer, where the end-tag states collected it, or
     * closeEmptyElement copied it. Pending text is flushed first so it belongs to this element.
     */
    private void endElement (boolean selfClosing) {
        flushText (0);
        String tn = tagBuffer.toString ();
        ConfigEntry ce = null;

        if (validating)
            ce = resolveElement (tn);
        else
            ce = new ConfigEntry (tn);
        if (inScript && tn.equalsIgnoreCase ("SCRIPT"))
            inScript = false;

        emitEndTag (ce.description, ce.key, tn);
        if (buildDom && domCursor != null) {
            // position marks the offset after the closing '>', which getContent uses as its end.
            // getRawContent slices from column to order, so the raw slice stops at the '<' of
            // "</", and for a self-closing element it is empty.
            domCursor.position = charCount;
            if (selfClosing)
                domCursor.order = domCursor.column;
            else
                domCursor.order = tagStartPos;
            // The cursor climbs to the parent; a root without a parent stays as the cursor and so
            // holds the tree after the parse.
            if (domCursor.getParent () != null) {
                domCursor.getParent ().addChild (domCursor);
                domCursor = domCursor.getParent ();
            }
        }

        if (validating) {
            // The end name must equal the last open name exactly, including prefix and case.
            // Example: "<a></b>" throws 201.
            if (openElements.isEmpty () || !tn.equals (openElements.lastElement ()))
                throw new CryptoException (201, "Unbalanced element tag: " + tn);
            openElements.setSize (openElements.size () - 1);
            int namespaceCount = namespaces.size ();
            Vector topNamespaces = (Vector) namespaceScopes.get (namespaceScopes.size () - 1);
            // Each declaration in the closing scope is reported through onUnknownMarkup as the
            // scope goes away.
            if (topNamespaces != null)
                for (int n = 0; n < topNamespaces.size (); n++)
                    this.onUnknownMarkup (((Namespace) topNamespaces.get (n)).getUri ());
        }
        // terminate namespace scope
        if (namespaceScopes.size () > 0)
            namespaceScopes.setSize (namespaceScopes.size () - 1);

        // Re-resolved from the remaining scopes; null when no default declaration is in scope.
        defaultNamespace = findNamespace ("");
        tagBuffer.setLength (0);
    }

    /**
     * The option value is "prefix:uri", split at the first colon. Example: "p:urn:x" gives prefix
     * "p" and uri "urn:x". A value without a colon is ignored.
     */
    private void addCustomNamespace (String prefix) {
        int p = prefix.indexOf (":");
        if (p >= 0) {
            String colon = prefix.substring (0, p);
            String uri = prefix.substring (p + 1);
            Namespace n = new Namespace (uri, colon);
            customNamespaces.add (n);
            if (this.trackNamespaces)
                namespaces.add (n);
            // Cached entries whose prefix is this one and whose URI is still empty take the new
            // URI.
            if (elementCache.size () > 0) {
                ValueSource en = NetUtils.keyIterator (elementCache);
                while (en.isAvailable ()) {
                    String search = (String) en.getValue ();
                    ConfigEntry ce = (ConfigEntry) elementCache.get (search);
                    if (ce.name.equals (colon) && ce.description.equals (""))
                        ce.description = uri;
                }
            } else {
                // The namespace goes into the innermost scope, and an outermost scope is created
                // if none exists yet.
                if (namespaceScopes.size () == 0)
                    namespaceScopes.add (null);
                int ft = this.namespaceScopes.size () - 1;
                Vector v = (Vector) namespaceScopes.get (ft);
                if (v == null) {
                    v = new Vector ();
                    namespaceScopes.setElementAt (v, ft);
                }
                v.add (n);
            }
        }
    }

    /**
     * A leading '/' makes the path absolute from domCursor, which is the root after a full parse.
     * Otherwise it is relative to the selected node when there is one. Example: "/a/b" searches a,
     * then b, from the root.
     */
    private XmlElement findNode (String xpath) {
        boolean absolute = false;
        if (xpath.startsWith (FORWARD_SLASH_S)) {
            xpath = xpath.substring (1);
            absolute = true;
        }
        XmlElement start = (!absolute && xpathNode != null) ? xpathNode : domCursor;
        StringTokenizer path = new StringTokenizer (xpath, FORWARD_SLASH_S);
        // A path with no steps, such as "/", returns the start node itself.
        return ((path.hasMoreTokens () && start != null) ? start.selectPath (path, absolute) : start);
    }

    /**
     * Adds text as it is, without entity handling.
     */
    private void appendRaw (String rawText) {
        textBuffer.append (rawText);
    }

    /**
     * A cached entry is reused only if its URI still matches the namespaces in scope; otherwise it
     * is looked up again under "name:uri".
     */
    private ConfigEntry resolveElement (String fullName) {
        ConfigEntry element = findElement (fullName);
        if (element != null) {
            String uri = resolveElementNamespace (element.name);
            if (uri != element.description)
                // must re-look up cache...
                element = lookupElement (fullName, element.name, element.key, uri);
        } else {
            // Example: "p:x" gives prefix "p" and local name "x"; "x" and ":x" both give prefix ""
            // and local name "x".
            int p = fullName.indexOf (COLON);
            String name = fullName.substring (p + 1), prefix = "";
            if (p > 0)
                prefix = fullName.substring (0, p);
            element = lookupElement (fullName, prefix, name, resolveElementNamespace (prefix));
        }
        return (element);
    }

    /**
     * An undeclared prefix is error 202 unless IgnoreBadElementPrefixes is set; in that case ""
     * is used and no error is left pending (the next character would throw it). Unprefixed names
     * look up the prefix "", so without a default declaration in scope they take the same path:
     * an XMPP stanza parsed on its own, outside its stream, is one.
     */
    private String resolveElementNamespace (String prefix) {
        String uri;
        Namespace n = findNamespace (prefix);
        if (n == null) {
            if (!this.ignoresBadElementPrefixes ())
                throw new CryptoException (BAD_ELEMENT_PREFIX, "Unknown element prefix (can't find namespace).");
            uri = "";
        } else
            uri = n.getUri ();
        return (uri);
    }

    /**
     * Unprefixed attributes get the empty URI without any lookup, so a default namespace
     * declaration does not apply to them.
     */
    private String resolveAttributeNamespace (String prefix) {
        String uri;
        if (prefix != null && prefix.length () != 0) {
            Namespace n = findNamespace (prefix);
            if (n == null) {
                if (!this.ignoresBadAttributePrefixes ())
                    throw new CryptoException (BAD_ATTRIBUTE_PREFIX, "Unknown attribute prefix (can't find namespace).");
                uri = "";
            } else
                uri = n.getUri ();
        } else
            uri = "";
        return (uri);
    }

    /**
     * Exact-key lookup; a miss returns null, and callers then build a new entry.
     */
    private ConfigEntry findElement (String fullName) {
        return ((ConfigEntry) elementCache.get (fullName));
    }

    // innermost scope wins
    private Namespace findNamespace (String prefix) {
        // A null prefix is treated as the default prefix "".
        if (prefix == null)
            prefix = "";
        // The "xml" prefix always resolves, even with no scopes at all.
        if (prefix.equals (XML_PREFIX))
            return (xmlNamespace);
        // Scopes are scanned from the last, innermost, backwards. Within one scope the first
        // matching declaration wins.
        for (int i = namespaceScopes.size () - 1; i >= 0; i--) {
            Vector scope = (Vector) namespaceScopes.get (i);
            if (scope != null)
                for (int n = 0; n < scope.size (); n++) {
                    Namespace ns = (Namespace) scope.get (n);
                    if (prefix.equals (ns.getPrefix ()))
                        return (ns);
                }
        }
        return (null);
    }

    /**
     * Tests the attribute-prefix bit of prefixErrorFlags.
     */
    private boolean ignoresBadAttributePrefixes () {
        return (prefixErrorFlags & IGNORE_PREFIX_ERROR) != 0;
    }

    private void emitText (String text) {
        if (handler != null)
            handler.logDebug (text);
    }

    /**
     * Tests the element-prefix bit of prefixErrorFlags.
     */
    private boolean ignoresBadElementPrefixes () {
        return (prefixErrorFlags & IGNORE_NS_ELEM) != 0;
    }

    /**
     * While a record buffer exists, comments are emitted at the closing '>' and entities are kept
     * unresolved.
     */
    private boolean isRecording () {
        return (recordBuffer != null);
    }

    /**
     * Returns the state machine to TEXT with empty buffers and no open elements, nodes or
     * selection. Options, custom namespaces and the element cache are kept.
     */
    private void resetState () {
        state = TEXT;
        prevChar = NULL;
        pp = NULL;
        inScript = false;
        textBuffer.setLength (0);
        entityNameBuffer.setLength (0);
        tagBuffer.setLength (0);
        entityValueBuffer.setLength (0);
        elementName = "";
        attributeName = "";
        charCount = 0;
        tagStartPos = 0;
        openElements.clear ();
        namespaceScopes.clear ();
        if (customNamespaces.size () > 0)
            namespaceScopes.add (new Vector (customNamespaces));
        domCursor = null;
        xpathNode = null;
        attributes.clear ();
        namespaces.clear ();
        defaultNamespace = emptyNamespace;
        if (contentCache != null)
            contentCache.setLength (0);
        if (recordBuffer != null)
            recordBuffer.setLength (0);
        // A previous document's encoding declaration does not carry over.
        setCharset ("utf-8");
    }

    private void processAttribute () {
        // When validating, "xmlns" and "xmlns:p" attributes are namespace declarations rather than
        // ordinary attributes. The prefix is the text after the colon, or "" for the default
        // namespace.
        if (validating && attributeName.startsWith (XMLNS)) {
            int p = attributeName.indexOf (":");
            String prefix = (p > 0) ? attributeName.substring (p + 1) : "";
            String uri = tagBuffer.toString ();
            Namespace n = new Namespace (uri, prefix);
            if (prefix.equals (XMLNS))
                defaultNamespace = n;
            if (trackNamespaces)
                namespaces.add (n);
            // The declaration goes into the current tag's scope slot, which is created on first
            // use.
            int last = namespaceScopes.size () - 1;
            Vector scope = (Vector) namespaceScopes.get (last);
            if (scope == null) {
                scope = new Vector ();
                namespaceScopes.setElementAt (scope, last);
            }
            scope.add (n);
            this.onNamespace (prefix, uri);
        } else {
            ConfigEntry ce = null;

            // Ordinary attributes resolve like elements, but a prefix error is caught and a bare
            // entry is used, so an attribute never stops the parse.
            try {
                String tn = attributeName;
                ce = findElement (tn);
                if (ce != null) {
                    String uri = resolveAttributeNamespace (ce.name);
                    if (uri != ce.description)
                        // must re-look up cache...
                        ce = lookupElement (tn, ce.name, ce.key, uri);
                } else {
                    int p = tn.indexOf (COLON);
                    String prefix, name;

                    if (p > 0) {
                        prefix = tn.substring (0, p);
                        name = tn.substring (p + 1);
                    } else {
                        prefix = "";
                        name = tn;
                    }
                    ce = lookupElement (tn, prefix, name, resolveAttributeNamespace (prefix));
                }
            } catch (CryptoException e) {
                ce = new ConfigEntry (attributeName);
            }
            // Entry fields map as key to local name, description to URI and name to prefix.
            String name = ce.key, uri = ce.description, prefix = ce.name;
            String value = tagBuffer.toString ();
            attributes.add (new NamedParam (name, uri, prefix, value));
        }
        // Clears name and value for the next attribute.
        attributeName = "";
        tagBuffer.setLength (0);
    }

    /**
     * endElement reads the name from tagBuffer, so elementName is copied there first. Start and
     * end are then reported back to back.
     */
    private void closeEmptyElement () {
        tagBuffer.setLength (0);
        tagBuffer.append (elementName);
        this.startElement (true);
        this.endElement (true);
    }

    private void emitComment () {
        // Pending text is flushed so the comment follows it. The comment body goes to the
        // handler's line channel.
        flushText (0);
        String contents = tagBuffer.toString ();
        if (handler != null) {
            handler.logLine (contents);
        }
        tagBuffer.setLength (0);
    }

    private void emitCData () {
        // The trimmed keyword and the body go out as a pair.
        this.emitAttribute (tagBuffer.toString ().trim (), textBuffer.toString ());
        // Only a section whose keyword is exactly "CDATA", untrimmed, joins the current node's
        // text.
        if (buildDom && tagBuffer.toString ().equals (CDATA) && domCursor != null)
            // assimilate cdata block into current node
            domCursor.text.append (textBuffer);
        tagBuffer.setLength (0);
        textBuffer.setLength (0);
    }

    @Override
    protected final String applyConfig (ConfigProperty option) {
        // A read returns the current value as text. A write, or an unknown key handled by the base
        // class, otherwise returns "".
        StringBuffer result = new StringBuffer ("");
        if (option.matchesKey (PREFIX_OPTION))
            if (option.valueless)
                result.append (this.ignoresBadAttributePrefixes ());
            else
                prefixErrorFlags = (option.getBoolean ()) ? (prefixErrorFlags | IGNORE_PREFIX_ERROR) : (prefixErrorFlags & ~IGNORE_PREFIX_ERROR);
        else if (option.matchesKey (ELEM_PREFIX_OPTION))
            if (option.valueless)
                result.append (this.ignoresBadElementPrefixes ());
            else
                prefixErrorFlags = (option.getBoolean ()) ? (prefixErrorFlags | IGNORE_NS_ELEM) : (prefixErrorFlags & ~IGNORE_NS_ELEM);
        else if (option.matchesKey (CACHE_OPTION))
            if (option.valueless)
                result.append (this.contentCache != null);
            else
                this.setCaching ((option.getBoolean ()));
        else if (option.matchesKey (HTML_COMMENTS_OPTION))
            if (option.valueless)
                result.append (htmlComments);
            else
                htmlComments = option.getBoolean ();
        else if (option.matchesKey (XPATH_RESOLVE_OPTION))
            if (option.valueless)
                result.append (resolveXPathOnSet);
            else
                resolveXPathOnSet = option.getBoolean ();
        else if (option.matchesKey (CUSTOM_NAMESPACES_OPTION))
            if (option.valueless)
                result.append ("");
            else
                this.addCustomNamespace (option.value);
        else if (option.matchesKey (PRESERVE_WHITESPACE))
            if (option.valueless)
                result.append (preserveWhitespace);
            else
                preserveWhitespace = option.getBoolean ();
        else if (option.matchesKey (ERROR_ON_MISSING_ATTR))
            if (option.valueless)
                result.append (errorOnMissingAttr);
            else
                errorOnMissingAttr = option.getBoolean ();
        else if (option.matchesKey (HAS_XPATH) && !option.valueless)
            result.append (hasNode (option.value));
        else if (option.matchesKey (CHECK_PENDING_EXCEPT))
            if (option.valueless)
                result.append (checkPending);
            else
                checkPending = option.getBoolean ();
        else
            return super.applyConfig (option);
        return (result.toString ());
    }

    /**
     * Declarations still resolve through the scopes, but DOM nodes get no entries in their
     * namespaces list.
     */
    public final void disableNamespaceTracking () {
        this.trackNamespaces = false;
    }

    /**
     * The character is recorded before it is processed, so contentCache and charCount stay aligned
     * when a tag starts.
     */
    protected void feedChar (char ch) {
        if (contentCache != null)
            // remember ordered content so it can be sliced out later
            contentCache.append (ch);
        if (recordBuffer != null)
            recordBuffer.append (ch);
        charCount++;
        this.processChar (ch);
    }

    @Override
    public final void logNumbered (int buffer, String message) {
        if (this.handler != null) {
            this.handler.logNumbered (buffer, message);
        }
    }

    /**
     * Called for each declaration of a scope that closes.
     */
    public void onUnknownMarkup (String uri) {
        if (this.handler != null) {
            LogListener listener = this.handler;
        }
    }

    /**
     * Called for each namespace declaration read when validating.
     */
    public void onNamespace (String ns, String uri) {
        if (this.handler != null) {
            LogListener listener = this.handler;
        }
    }

    /**
     * Only the qualified tag name reaches the handler.
     */
    public void emitEndTag (String description, String tn, String qualifiedName) {
        if (handler != null)
            handler.logDetail (qualifiedName);
    }

    /**
     * startElement passes the full element name as the third argument, and only that is logged.
     */
    public void emitTagName (String description, String tn, String prefix, boolean selfClosing) {
        if (handler != null)
            handler.logInfo (prefix);
    }

    /**
     * The handler receives the value in a one-element array and may replace it. Whatever is in
     * that slot afterwards becomes the value. Without a handler the value is unchanged.
     */
    public void transformEntity (String entity, StringBuffer value) {
        if (handler != null) {
            String [] inputOutput = new String [] {value.toString ()};
            handler.logList (entity, inputOutput);
            value.setLength (0);
            value.append (inputOutput [0]);
        }
    }

    public final Vector getAttributes () {
        // Returns the selected node's attributes, or those of the tag being parsed when nothing is
        // selected.
        return ((xpathNode != null) ? xpathNode.attributes : attributes);
    }

    /**
     * The text is turned into bytes with the current charset, which an encoding pseudo-attribute
     * may have changed.
     */
    public void emitDecodedText (String text) {
        if (handler != null)
            // character encoding is relative to the logger...
            handler.logBytes (Base64Codec.getBytesWithCharset (text, getCharset ()));
    }

    public void emitAttribute (String name, String value) {
        if (handler != null)
            handler.logPair (name, value);
    }

    public final Vector getChildren () {
        // A fresh empty vector when nothing is selected, so callers never get null.
        return ((xpathNode == null) ? new Vector () : xpathNode.getChildren ());
    }

    public final void setCaching (boolean caching) {
        // 1 << 16 is an initial capacity of 65536. Turning caching off drops the recorded content,
        // so getContent and getRawContent return "".
        this.contentCache = (caching) ? new StringBuffer (1 << 16) : null;
    }

    public void reset () {
        // Text still buffered is delivered before the state is cleared.
        this.flushText (0);
        resetState ();
        xpathContext = "";
        setError ((Exception) null);
    }

    public final void setBuildDom (boolean buildDom) {
        // The assignment is also the test. Enabling the DOM turns validating on, and disabling it
        // leaves validating unchanged.
        if (this.buildDom = buildDom)
            validating = true;
    }

    public final String getContent () {
        // The slice runs from the node's line offset to its position, which includes the end tag.
        // "" when nothing is selected or caching is off.
        return ((xpathNode != null && contentCache != null) ?
                        cacheSlice (xpathNode.line, xpathNode.position) : "");
    }

    public final String getAttribute (String name) {
        String value;
        // Linear search; the first attribute with the given name wins. A miss gives "" unless
        // ErrorOnEmptyAttr is set, in which case it throws 107.
        for (int i = 0; i < this.attributes.size (); i++) {
            NamedParam attr = (NamedParam) this.attributes.elementAt (i);
            if (attr.getName ().equals (name)) {
                value = attr.getValue ();
                return value;
            }
        }
        if (errorOnMissingAttr)
            throw new CryptoException (ERR_ATTR_DOES_NOT_EXIST, "Attribute does not exist.");
        value = "";
        return value;
    }

    public final void setValidating (boolean validating) {
        this.validating = validating;
    }

    public final String getRawContent () {
        // The slice runs from column to order and stops before the end tag.
        return ((xpathNode != null && contentCache != null) ?
                        cacheSlice (xpathNode.column, xpathNode.order) : "");
    }

    public final void parse (String xml) {
        // There is no reset, so successive calls continue the same stream.
        this.feedString (xml);
    }

    public final String getNodeName () {
        return ((xpathNode == null) ? "" : xpathNode.getName ());
    }

    // build a DOM and check the document for well-formedness
    public final void parseDocument (String doc) {
        // Reset must come before enabling the DOM so the first element becomes a fresh root.
        this.reset ();
        this.setBuildDom (true);
        this.feedString (doc);
        // Trailing text after the last tag is flushed.
        this.flushText (2);
        // Elements still open mean an unclosed tag.
        if (validating && openElements.size () > 0)
            throw new CryptoException (206, "Document contains unbalanced elements.");
        if (buildDom && domCursor == null)
            throw new CryptoException (NO_DOM, "DOM tree unavailable: no XML markup was found in input text.");
        // Input that ends inside a tag, comment or declaration is rejected.
        if (state != TEXT && state != OUTSIDE_TAG) {
            throw new CryptoException (205, "Invalid end state for parser.");
        }
        // "/" resolves to the root itself, so the accessors read the root right after parsing.
        this.checkXPath ("/");
    }

    public final String getNodeNamespace () {
        return ((xpathNode == null) ? "" : xpathNode.getNamespace ());
    }

    public final void feedString (String string) {
        int read = string.length ();
        for (int i = 0; i < read; i++)
            this.feedChar (string.charAt (i));
    }

    public final int getNodeIndex () {
        // Returns the selected node's child count, or 0 with no selection.
        return (xpathNode == null) ? 0 : xpathNode.getChildCount ();
    }

    public final boolean hasNode (String query) {
        // Tests a path without changing the selection; "", "." and the case with no DOM give
        // false.
        return (query != null && !query.equals ("") && !query.equals (".") &&
                domCursor != null && findNode (query) != null);
    }

    public final String getNodePrefix () {
        return ((xpathNode == null) ? "" : xpathNode.getPrefix ());
    }

    public final void checkXPath (String xpath) {
        // "", "." and null are accepted without effect; any other path must select a node or it
        // throws 207.
        if (xpath != null && !xpath.equals ("") && !xpath.equals (".") && !this.selectNode (xpath))
            throw new CryptoException (XPATH_ERROR, "Invalid XPath.");
    }

    public final String getNodeText () {
        // The node's accumulated text, including CDATA bodies added in DOM mode.
        return ((xpathNode == null) ? "" : xpathNode.text.toString ());
    }

    public final boolean selectNode (String query) {
        boolean selected = false;
        // "", "." and null select nothing and return false without needing a DOM.
        if (query != null && !query.equals ("") && !query.equals (".")) {
            if (domCursor == null)
                throw new CryptoException (NO_DOM, "DOM tree unavailable (set BuildDOM to true and reparse).");
            XmlElement xc = findNode (query);
            if (xc != null) {
                xpathNode = xc;
                // The parser's attribute and namespace fields are repointed to the node's lists,
                // so getAttribute now reads this node. A miss leaves the selection unchanged.
                attributes = xpathNode.attributes;
                namespaces = xpathNode.namespaces;
                xpathContext = (resolveXPathOnSet) ? xc.getPath () : query;
            }
            if (xc != null)
                selected = true;
        }
        return (selected);
    }
}
