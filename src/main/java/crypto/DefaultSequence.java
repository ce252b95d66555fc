/*
 * Adds nothing to ContextSequence; it only gives that type another name.
 */
package crypto;

final class DefaultSequence extends ContextSequence {

    public DefaultSequence() {
        super();
    }
}
