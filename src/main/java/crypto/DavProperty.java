/*
 * Holds one property as namespace, name, value, language and attribute strings, each replaced
 * through its own setter with no checks. Default construction gives namespace "DAV:" and empty
 * strings for the other four; clone delegates to the superclass.
 */
package crypto;

public final class DavProperty extends AbstractCookie {
    
    /**
     * Represents the property namespace
     */
    private String namespace;
    /**
     * Represents the property name
     */
    private String name;
    /**
     * Set to 0 by the constructor and has no setter, so it stays 0.
     */
    private int kind;
    /**
     * Represents the property value
     */
    private String value;
    private String lang;
    private String attribute;

    public DavProperty() {
        this("DAV:", "", "", "", "");
    }

    private DavProperty(String namespace, String name, String value, String lang, String attribute) {
        this.namespace = namespace;
        this.name = name;
        kind = 0;
        this.value = value;
        this.lang = lang;
        this.attribute = attribute;
    }
    
    /**
     * Setters store the argument as given, so a null passed here is kept as null rather than
     * turned into "".
     */
    public final void setAttribute(String value) {
        this.attribute = value;
    }

    public final void setName(String value) {
        this.name = value;
    }

    public final void setNamespace(String value) {
        this.namespace = value;
    }
    
    @Override
    public final Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
    
    public final void setValue(String value) {
        this.value = value;
    }

    public final void setLang(String value) {
        this.lang = value;
    }
}
