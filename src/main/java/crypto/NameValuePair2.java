/*
 * Holds a name and value pair that can be cloned, both empty when created publicly.
 */
package crypto;

public final class NameValuePair2 implements Cloneable {

    private String name;
    private String value;

    public NameValuePair2() {
        this("", "");
    }

    private NameValuePair2(String name, String value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
