package crypto;

/**
 * Listener registered with HttpConnection for its request and response events.
 */
public interface HttpListener extends java.util.EventListener {
}
