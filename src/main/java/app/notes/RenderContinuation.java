/*
 * Holds three Object slots, a RenderJob, a raw List, the resumed result and a label between calls
 * to SpriteSheetBuilder.render; invokeSuspend re-enters render on owner with a null first
 * argument.
 */
package app.notes;

import java.util.List;

import sm.ContinuationImpl;

/** Suspend state for {@link SpriteSheetBuilder#render}. */
public final class RenderContinuation extends ContinuationImpl {
  public Object source;
  public Object step;
  public Object message;
  public RenderJob job;
  public List items;
  public Object result;
  public int label;
  public final SpriteSheetBuilder owner;

  public RenderContinuation(SpriteSheetBuilder owner, ContinuationImpl completion) {
    super(completion);
    this.owner = owner;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    label |= 0x80000000;
    return owner.render(null, this);
  }
}
