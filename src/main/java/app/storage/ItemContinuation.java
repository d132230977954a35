/*
 * Resume state for DataSource.fetchResource with a ResourceId field; invokeSuspend stores the
 * value, sets bit 31 of label and calls fetchResource again with this object.
 */
package app.storage;

import app.geo.ResourceId;
import app.grid.DataSource;

import sm.c_2;

public final class ItemContinuation extends c_2 {
  public ResourceId item;

  public final DataSource outer;

  public int label;

  public Object result;

  public ItemContinuation(DataSource arg1, c_2 arg2) {
    super(arg2);
    this.outer = arg1;
  }

  @Override
  public final Object invokeSuspend(Object arg2) {
    this.result = arg2;
    this.label |= 0x80000000;
    return this.outer.fetchResource(null, this);
  }
}
