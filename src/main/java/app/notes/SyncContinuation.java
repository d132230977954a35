/*
 * Carries a SyncSource, a SpriteSheetBuilder, two Object slots, a NoteImageBatch, an Instant and a
 * raw List, plus the resumed result and a label, for the static OcrService.sync. invokeSuspend
 * re-enters sync with owner, two nulls and this object.
 */
package app.notes;

import java.time.Instant;
import java.util.List;

import sm.ContinuationImpl;

/** Suspend state for {@link OcrService#sync}. */
public final class SyncContinuation extends ContinuationImpl {
  public SyncSource source;
  public SpriteSheetBuilder builder;
  public Object first;
  public Object second;
  public NoteImageBatch batch;
  public Instant timestamp;
  public List items;
  public Object result;
  public int label;
  public final OcrService owner;

  public SyncContinuation(OcrService owner, ContinuationImpl completion) {
    super(completion);
    this.owner = owner;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    label |= 0x80000000;
    return OcrService.sync(owner, null, null, this);
  }
}
