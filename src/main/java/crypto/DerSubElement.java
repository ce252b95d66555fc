package crypto;

/**
 * Final specialization of OctetStringValue without additional members.
 */
final class DerSubElement extends OctetStringValue
{
}
// endClass
