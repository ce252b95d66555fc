/*
 * Combines ServerCallback and ResultListener into one type without adding members.
 */
package crypto;

public interface CipherAlgorithm extends ServerCallback, ResultListener {
}
