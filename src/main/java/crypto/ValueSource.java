/*
 * Reports whether a value is available and returns that value.
 */
package crypto;

interface ValueSource 
{
	boolean isAvailable();
	Object getValue();
}
