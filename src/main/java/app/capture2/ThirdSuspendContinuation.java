/*
 * Suspension frame for CaptureWorkerImpl.loadFolder that also carries a FolderId in flow; on
 * resume it stores the result, sets the sign bit of label and re-enters loadFolder with a null id
 * and itself.
 */
package app.capture2;

import coroutines.ContinuationImpl;
import app.geo.FolderId;

public final class ThirdSuspendContinuation extends ContinuationImpl {
   public FolderId flow;
   public Object result;
   public int label;
   public final CaptureWorkerImpl worker;

   public ThirdSuspendContinuation(CaptureWorkerImpl worker, ContinuationImpl completion) {
      super(completion);
      this.worker = worker;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      this.label |= Integer.MIN_VALUE;
      return this.worker.loadFolder((FolderId)null, this);
   }
}
