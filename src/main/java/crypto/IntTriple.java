/*
 * Groups three ints; RsaSignature keeps one in its keySizes table.
 */
package crypto;

final class IntTriple
{
  int first;
  int second;
  int third;

  IntTriple() {}

  IntTriple(int first, int second, int third) { this.first = first; this.second = second; this.third = third; }
}
