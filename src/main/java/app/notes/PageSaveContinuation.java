/*
 * Keeps the resumed result and a label for the static OcrService.savePage, which invokeSuspend
 * re-enters with owner and this object as its only arguments.
 */
package app.notes;

import sm.ContinuationImpl;

/** Suspend state for {@link OcrService#savePage}. */
public final class PageSaveContinuation extends ContinuationImpl {
  public Object result;
  public int label;
  public final OcrService owner;

  public PageSaveContinuation(OcrService owner, ContinuationImpl completion) {
    super(completion);
    this.owner = owner;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    label |= 0x80000000;
    return OcrService.savePage(owner, this);
  }
}
