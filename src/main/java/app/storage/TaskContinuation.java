/*
 * Resume state for BoardStore.enqueue with a Task field; invokeSuspend stores the value, sets bit
 * 31 of label and calls enqueue again with this object.
 */
package app.storage;

import app.callback.d_2;

import sm.c_2;

public final class TaskContinuation extends c_2 {
  public Task task;

  public final BoardStore owner;

  public int label;

  public Object result;

  public TaskContinuation(BoardStore arg1, d_2 arg2) {
    super(arg2);
    this.owner = arg1;
  }

  @Override
  public final Object invokeSuspend(Object arg2) {
    this.result = arg2;
    this.label |= 0x80000000;
    return this.owner.enqueue(null, this);
  }
}
