/*
 * Holds descriptive string fields and a timestamp, each starting empty or zero, and implements
 * clone by delegating to the superclass.
 */
package crypto;

public final class ConnectionInfo extends AbstractCookie {

    private String name = "";
    private String ref = "";
    private String title = "";
    private String comment = "";
    private String author = "";
    private long timestamp = 0;
    private String source = "";
    private String target = "";
    private String version = "";

    @Override
    public final Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
