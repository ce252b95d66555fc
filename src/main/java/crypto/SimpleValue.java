/*
 * Adds nothing to OctetStringValue; it only gives that type another name.
 */
package crypto;

final class SimpleValue extends OctetStringValue {

    public SimpleValue() {
        super();
    }
}
