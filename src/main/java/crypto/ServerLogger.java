package crypto;

/**
 * Listener registered with SslServer and its connection handlers for their log lines.
 */
public interface ServerLogger extends java.util.EventListener {
}
