package com.quaranix.postit.feature.trello.api;

/**
 * Holds the state doWork needs to resume after suspending: the result and the resume label.
 */
public final class DeleteTrelloTokenContinuation extends sm.c_2 {
  public Object result;

  public final DeleteTrelloTokenWorker worker;

  public int label;

  public DeleteTrelloTokenContinuation(DeleteTrelloTokenWorker worker,
      sm.c_2 continuation) {
    super(continuation);
    this.worker = worker;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    // The sign bit marks the call as a resumption of the suspended function.
    this.label |= 0x80000000;
    // Re-enters doWork with this object so it continues from the saved label.
    return worker.doWork(this);
  }
}
