/*
 * Suspension frame for CaptureWorkerImpl.start: on resume it stores the result, sets the sign bit
 * of label and re-enters start with itself as the continuation.
 */
package app.capture2;

import coroutines.ContinuationImpl;

public final class FirstSuspendContinuation extends ContinuationImpl {
   public Object result;
   public int label;
   public final CaptureWorkerImpl worker;

   public FirstSuspendContinuation(CaptureWorkerImpl worker, ContinuationImpl completion) {
      super(completion);
      this.worker = worker;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.worker.start(this);
   }
}
