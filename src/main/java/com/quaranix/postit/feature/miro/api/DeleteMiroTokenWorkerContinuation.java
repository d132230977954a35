/*
 * Holds the suspended state of DeleteMiroTokenWorker.doWork: the last resumed value, a label, and
 * the worker to re-enter.
 */
package com.quaranix.postit.feature.miro.api;

import coroutines.ContinuationImpl;

public final class DeleteMiroTokenWorkerContinuation extends ContinuationImpl {
  public Object result;

  public int label;

  public final DeleteMiroTokenWorker worker;

  public DeleteMiroTokenWorkerContinuation(DeleteMiroTokenWorker worker, ContinuationImpl completion) {
    super(completion);
    this.worker = worker;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    // Sets the sign bit, so a label of 1 becomes 0x80000001.
    this.label |= Integer.MIN_VALUE;
    return this.worker.doWork(this);
  }
}
