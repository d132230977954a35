/*
 * Continuation object for CapturesFragment.getScreenViewParameters that keeps screenName between
 * calls; invokeSuspend saves the result, sets the top bit of resultState and calls that method
 * again with itself.
 */
package app.captures;

import com.quaranix.postit.feature.captures.CapturesFragment;

public final class ScreenParamsContinuation extends sm.c_2 {
    public String screenName;
    public Object result;
    public int resultState;
    public final CapturesFragment fragment;

    public ScreenParamsContinuation(CapturesFragment fragment, qm.d_2 continuation) {
        super(continuation);
        this.fragment = fragment;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // flag the suspended call as resuming
        this.resultState |= Integer.MIN_VALUE;
        return this.fragment.getScreenViewParameters(this);
    }
}
