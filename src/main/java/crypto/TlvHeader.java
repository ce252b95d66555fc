/*
 * A ContextSequence with no added behavior, used by DataContentInfo as its leading element.
 */
package crypto;

final class TlvHeader extends ContextSequence {
}
