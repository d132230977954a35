/*
 * Resume state for DataSource.fetchConfig with fields for a ParcelableUuid2 and a name.
 * invokeSuspend stores the value, sets bit 31 of label and re-enters fetchConfig with two nulls
 * and this object.
 */
package app.storage;

import app.content.ParcelableUuid2;
import app.grid.DataSource;

import sm.c_2;

public final class ConfigContinuation extends c_2 {
  public final DataSource outer;

  public ParcelableUuid2 config;

  public int label;

  public String name;

  public Object result;

  public ConfigContinuation(DataSource arg1, c_2 arg2) {
    super(arg2);
    this.outer = arg1;
  }

  @Override
  public final Object invokeSuspend(Object arg2) {
    this.result = arg2;
    this.label |= 0x80000000;
    return this.outer.fetchConfig(null, null, this);
  }
}
