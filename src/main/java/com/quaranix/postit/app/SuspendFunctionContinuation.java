/*
 * Holds one suspended frame of StartupActivity.handleNavigation; on resume it stores the result,
 * marks the label as a resumption and calls handleNavigation again with itself as the frame.
 */
package com.quaranix.postit.app;

import coroutines.ContinuationBase;

import app.ui2.AppNavigator;

public final class SuspendFunctionContinuation extends ContinuationBase {

    public final StartupActivity owner;
    public int resumeLabel;
    public Object resultValue;
    public AppNavigator pendingFlow;
    public an.l_2 pendingLeft;
    public NavigationData pendingRight;

    public SuspendFunctionContinuation(StartupActivity owner, ContinuationBase completion) {
        super(completion);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.resultValue = result;
        // The sign bit tells the owner's state machine that this call is a resumption.
        resumeLabel |= 0x80000000;
        // Whatever handleNavigation returns is handed straight back to the caller of
        // invokeSuspend.
        return owner.handleNavigation(null, null, this);
    }
}
