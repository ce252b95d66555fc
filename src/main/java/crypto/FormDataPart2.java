/*
 * A MIME part preset to the form-data disposition, with an empty name and field value.
 */
package crypto;

public final class FormDataPart2 extends MimePart {

    private boolean ready;
    private String fieldValue;

    public FormDataPart2() {
        this("", "");
    }

    private FormDataPart2(String key, String value) {
        // The ready flag starts false, and the empty key goes through setName.
        ready = false;
        setName(key);
        fieldValue = value;
        setContentDisposition("form-data");
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
