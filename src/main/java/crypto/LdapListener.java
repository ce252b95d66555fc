package crypto;

/**
 * Listener registered with LdapConnection for its search results and responses.
 */
public interface LdapListener extends java.util.EventListener {
}
