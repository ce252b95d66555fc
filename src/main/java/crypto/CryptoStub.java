package crypto;

/**
 * Adds nothing to OctetStringValue beyond an empty-value constructor.
 */
final class CryptoStub extends OctetStringValue {

	/**
	 * Create an empty value.
	 */
	CryptoStub() {
	}
}
