/*
 * Declares a final IntegerElement subclass that adds no fields or methods of its own.
 */
package crypto;

final class RandomStub extends IntegerElement {
}
