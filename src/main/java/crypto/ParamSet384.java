/*
 * Fixes the KeccakSponge bitLength at 384 and rate at 104, then resets; clone copies state into a
 * fresh instance.
 */
package crypto;

public final class ParamSet384 extends KeccakSponge {

  public ParamSet384() {
    super();
    bitLength = 384;
    rate = 104;
    try {
      reset();
    } catch (Exception notUsed) {
    }
  }

  @Override
  public final Object clone() {
    ParamSet384 result = new ParamSet384();
    copyTo(result);
    return result;
  }
}
