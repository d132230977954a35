/*
 * Resume state for CanvasLayer.loadRecord with a FolderId field; invokeSuspend stores the value,
 * sets bit 31 of label and calls loadRecord again with this object.
 */
package app.capture4;

import app.geo.FolderId;

import sm.c_2;

public final class LoadRecordContinuation extends c_2 {
  public FolderId folderId;

  public final CanvasLayer owner;

  public int label;

  public Object result;

  public LoadRecordContinuation(CanvasLayer arg1, c_2 arg2) {
    super(arg2);
    this.owner = arg1;
  }

  @Override
  public final Object invokeSuspend(Object arg2) {
    this.result = arg2;
    this.label |= 0x80000000;
    return this.owner.loadRecord(null, this);
  }
}
