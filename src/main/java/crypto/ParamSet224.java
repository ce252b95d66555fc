/*
 * Fixes the KeccakSponge bitLength at 224 and rate at 144, then resets; clone copies state into a
 * fresh instance.
 */
package crypto;

public final class ParamSet224 extends KeccakSponge {

  public ParamSet224() {
    super();
    bitLength = 224;
    rate = 144;
    try {
      reset();
    } catch (Exception notUsed) {
    }
  }

  @Override
  public final Object clone() {
    ParamSet224 result = new ParamSet224();
    copyTo(result);
    return result;
  }
}
