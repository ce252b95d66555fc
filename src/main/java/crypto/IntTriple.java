package crypto;

final class IntTriple
{
  int width;
  int height;
  int depth;
}
