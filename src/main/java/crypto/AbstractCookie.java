/*
 * Widens Object.clone to public for the value records. Because the class implements Cloneable,
 * super.clone does not throw and returns a shallow field-by-field copy.
 */
package crypto;

/**
 * Base of the component's value records: each is Cloneable and makes clone public.
 */
public abstract class AbstractCookie implements Cloneable {

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
