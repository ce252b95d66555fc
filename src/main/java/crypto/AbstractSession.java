package crypto;

/**
 * Abstract base that adds nothing to CipherBase but a public constructor.
 */
public abstract class AbstractSession extends CipherBase {

    /**
     * Constructs a new session object.
     */
    public AbstractSession() {
        super();
    }
}
