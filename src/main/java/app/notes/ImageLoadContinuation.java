/*
 * Carries a Function1, a Mutex, the resumed result and a label across suspensions of the static
 * OcrService.loadImage; invokeSuspend re-enters it with owner, a null argument and this object.
 */
package app.notes;

import an.Function1;
import dq.Mutex;
import sm.ContinuationImpl;

/** Suspend state for {@link OcrService#loadImage}. */
public final class ImageLoadContinuation extends ContinuationImpl {
  public Function1 action;
  public Mutex mutex;
  public Object result;
  public int label;
  public final OcrService owner;

  public ImageLoadContinuation(OcrService owner, ContinuationImpl completion) {
    super(completion);
    this.owner = owner;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    label |= 0x80000000;
    return OcrService.loadImage(owner, null, this);
  }
}
