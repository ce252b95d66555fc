package crypto;

public final class PlainRecord
extends AbstractCookie {
    @Override
    public final Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
