package com.quaranix.postit.feature.trello.api;

/**
 * Saves the state of runLimited across suspension: argument, pending value, label and result.
 */
public final class WorkerContinuation extends sm.c_2 {
  public Object result;

  public final RateLimiter owner;

  public Object arg;

  public dq.f_2 pending;

  public int label;

  public WorkerContinuation(RateLimiter owner,
      sm.c_2 continuation) {
    super(continuation);
    this.owner = owner;
  }

  @Override
  public final Object invokeSuspend(Object result) {
    this.result = result;
    // The sign bit marks the call as a resumption of the suspended function.
    label |= 0x80000000;
    // The argument is null here because the real one is kept in this object's fields.
    return owner.runLimited(null, this);
  }
}
