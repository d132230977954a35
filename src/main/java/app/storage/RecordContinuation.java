/*
 * Resume state for DataSource.fetchFolder with a FolderId field; invokeSuspend stores the value,
 * sets bit 31 of label and calls fetchFolder again with this object.
 */
package app.storage;

import app.geo.FolderId;
import app.grid.DataSource;

import app.callback.d_2;

import sm.c_2;

public final class RecordContinuation extends c_2 {
  public FolderId folderId;

  public final DataSource outer;

  public int label;

  public Object result;

  public RecordContinuation(DataSource arg1, d_2 arg2) {
    super(arg2);
    this.outer = arg1;
  }

  @Override
  public final Object invokeSuspend(Object arg2) {
    this.result = arg2;
    this.label |= 0x80000000;
    return this.outer.fetchFolder(null, this);
  }
}
