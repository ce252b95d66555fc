/*
 * Declares no members, so implementing it adds only a type.
 */
package crypto;

public interface Marker
{
}
