package crypto;

public final class StringTriple {

    String first;
    String second;
    String third;

    /**
     * All three strings start empty rather than null.
     */
    public StringTriple() {
        this("", "", "");
    }

    private StringTriple(String string1, String string2, String string3) {
        first = string1;
        second = string2;
        third = string3;
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
