package crypto;

public final class KeyValueRecord
extends AbstractCookie {
    private String key = "";
    private String value = "";
    private String name = "";

    @Override
    public final Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
