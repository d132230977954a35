package com.quaranix.postit.app;

import coroutines.ContinuationBase;

/**
 * Resumption frame for StartupActivity.runStartup, carrying the label and last result across
 * suspensions.
 */
public final class SuspendHelperContinuation extends ContinuationBase {

    public final StartupActivity owner;
    public int resumeLabel;
    public Object resultValue;
    public StartupActivity outerFactory;

    public SuspendHelperContinuation(StartupActivity owner, ContinuationBase completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.resultValue = result;
        // The sign bit tells the owner's state machine that this call is a resumption.
        resumeLabel |= 0x80000000;
        // Re-enters the owner's state machine with this frame so it continues from the stored
        // label.
        return owner.runStartup(this);
    }
}
