package crypto;

/**
 * Listener registered with ProxySocketClient (setListener) for its control events.
 */
public interface ControlEventListener extends java.util.EventListener {
}
