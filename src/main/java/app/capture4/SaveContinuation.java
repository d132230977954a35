/*
 * Resume state for CanvasLayer.save; invokeSuspend stores the value, sets bit 31 of label and
 * calls save with this object as its only argument.
 */
package app.capture4;

import sm.c_2;

public final class SaveContinuation extends c_2 {
  public final CanvasLayer owner;

  public int label;

  public Object result;

  public SaveContinuation(CanvasLayer arg1, c_2 arg2) {
    super(arg2);
    this.owner = arg1;
  }

  @Override
  public final Object invokeSuspend(Object arg2) {
    this.result = arg2;
    this.label |= 0x80000000;
    return this.owner.save(this);
  }
}
