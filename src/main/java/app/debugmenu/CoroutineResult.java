/*
 * Continuation state for CaptureHintsCollector.handleDebugSettings. It keeps the resumed value and
 * the label, and on resume calls that method again with itself so it can continue from the stored
 * label.
 */
package app.debugmenu;

import app.callback.ResultContinuation;
import continuations.Continuation;

public final class CoroutineResult extends Continuation {
   public Object result;
   public int label;
   public final CaptureHintsCollector owner;

   public CoroutineResult(CaptureHintsCollector owner, ResultContinuation completion) {
      super(completion);
      this.owner = owner;
   }

   @Override
   public final Object invokeSuspend(Object result) {
      this.result = result;
      // marks the call as a resumption of this continuation
      this.label |= Integer.MIN_VALUE;
      return this.owner.handleDebugSettings(null, this);
   }
}
