/*
 * Carries a NoteImageBatch, a raw List, the resumed result and a label across suspensions of
 * OcrService.loadPage; invokeSuspend re-enters loadPage on owner with two null arguments and this
 * object.
 */
package app.notes;

import java.util.List;

import sm.ContinuationImpl;

/** Suspend state for {@link OcrService#loadPage}. */
public final class PageLoadContinuation extends ContinuationImpl {
  public NoteImageBatch source;
  public List request;
  public Object result;
  public int label;
  public final OcrService owner;

  public PageLoadContinuation(OcrService owner, ContinuationImpl completion) {
    super(completion);
    this.owner = owner;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    label |= 0x80000000;
    return owner.loadPage(null, null, this);
  }
}
