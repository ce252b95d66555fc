/*
 * Holds three package-visible strings, empty by default and set together through the protected
 * constructor; clone uses Object.clone, which gives a shallow copy and only succeeds for Cloneable
 * subclasses.
 */
package crypto;

public class StringTriple {

    String first;
    String second;
    String third;

    public StringTriple() {
        this("", "", "");
    }

    protected StringTriple(String string1, String string2, String string3) {
        first = string1;
        second = string2;
        third = string3;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
