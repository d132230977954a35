package app.lifecycle;

import app.callback.ResultContinuation;
import app.library.MappingCollector;

import coroutines.Continuation;

/**
 * Continuation that keeps the state of a suspended emit call on the collector and resumes it.
 */
public final class FlowContinuation extends Continuation {
  /**
   * Holds the resumed value for the collector's emit call.
   */
  public Object result;
  public int label;
  public final MappingCollector collector;

  public FlowContinuation(MappingCollector collector, ResultContinuation resultContinuation) {
    super(resultContinuation);
    this.collector = collector;
  }

  @Override
  public final Object invokeSuspend(Object obj) {
    this.result = obj;
    // Marks the call as resumed.
    this.label |= Integer.MIN_VALUE;
    // Re-enters emit with a null value and this continuation.
    return this.collector.emit(null, this);
  }
}
