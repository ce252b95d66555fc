/*
 * Empty marker interface that declares no methods or constants.
 */
package crypto;

interface Tagged {
}
