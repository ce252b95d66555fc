/*
 * An ASN value with strict off that adopts its tag once decoding completes.
 */
package crypto;

final class NullableValue extends AsnValue {

    public NullableValue() {
        strict = false;
    }

    @Override
    protected final void onComplete() {
        adoptTag();
    }
}
