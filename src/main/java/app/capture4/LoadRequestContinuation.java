/*
 * Resume state for CanvasLayer.loadRequest with an ArchiveTransaction field; invokeSuspend stores
 * the value, sets bit 31 of label and calls loadRequest again with this object.
 */
package app.capture4;

import app.archive.ArchiveTransaction;

import sm.c_2;

public final class LoadRequestContinuation extends c_2 {
  public ArchiveTransaction request;

  public final CanvasLayer owner;

  public int label;

  public Object result;

  public LoadRequestContinuation(CanvasLayer arg1, c_2 arg2) {
    super(arg2);
    this.owner = arg1;
  }

  @Override
  public final Object invokeSuspend(Object arg2) {
    this.result = arg2;
    this.label |= 0x80000000;
    return this.owner.loadRequest(null, this);
  }
}
