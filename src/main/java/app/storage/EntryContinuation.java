/*
 * Resume state for DataSource.fetchNote with fields for a NoteId and an ImageSize. invokeSuspend
 * stores the value, sets bit 31 of label and re-enters fetchNote with two nulls and this object.
 */
package app.storage;

import app.enhance.data.ImageSize;
import app.geo.NoteId;
import app.grid.DataSource;

import app.callback.d_2;

import sm.c_2;

public final class EntryContinuation extends c_2 {
  public NoteId entry;

  public ImageSize imageSize;

  public final DataSource outer;

  public int label;

  public Object result;

  public EntryContinuation(DataSource arg1, d_2 arg2) {
    super(arg2);
    this.outer = arg1;
  }

  @Override
  public final Object invokeSuspend(Object arg2) {
    this.result = arg2;
    this.label |= 0x80000000;
    return this.outer.fetchNote(null, null, this);
  }
}
