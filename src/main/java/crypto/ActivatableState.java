/*
 * Holds an integer state that starts at -1; activate() sets it to 1.
 */
package crypto;

abstract class ActivatableState {
  protected int state = -1;
  public final void activate() {
    state = 1;
  }

}
