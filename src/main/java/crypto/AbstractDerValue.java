package crypto;

/**
 * Abstract type derived from CipherBase.
 */
public abstract class AbstractDerValue extends CipherBase
{
}
// end AbstractDerValue
