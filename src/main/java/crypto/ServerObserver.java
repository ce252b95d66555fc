package crypto;

/**
 * Listener registered with SslServer for its connection events.
 */
public interface ServerObserver extends java.util.EventListener {
}
