/*
 * Holds an int value paired with a boolean flag, initially false.
 */
package crypto;

final class FlaggedInt {
	int value;
	boolean flag;
	FlaggedInt(int j) {
		value = j;
		flag = false;
	}
	{value=0;flag=false;}
}
