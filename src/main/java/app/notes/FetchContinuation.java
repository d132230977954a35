/*
 * Saves a result and a label between calls to SpriteSheet.fetch; invokeSuspend stores the resumed
 * value and re-enters fetch with this object.
 */
package app.notes;

import sm.ContinuationImpl;

/** Suspend state for {@link SpriteSheet#fetch}. */
public final class FetchContinuation extends ContinuationImpl {
  public Object result;
  public int label;
  public final SpriteSheet owner;

  public FetchContinuation(SpriteSheet owner, ContinuationImpl completion) {
    super(completion);
    this.owner = owner;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    // Sets only the sign bit and keeps the rest, so a label of 2 becomes 0x80000002.
    label |= 0x80000000;
    return owner.fetch(null, this);
  }
}
