/*
 * Holds the saved state of a resumable ReviewPrompter.promptForReview call (activity, pending
 * holder, step label and last result) and passes itself back when resumed.
 */
package app.review;

import android.app.Activity;

import app.core.MultiRoleHolder;

import coroutines.ContinuationImpl;

public final class ActivityContinuation extends ContinuationImpl {
    public Activity activity;
    public int label;
    public final ReviewPrompter prompter;

    public Object result;

    public MultiRoleHolder pending;

    public ActivityContinuation(ReviewPrompter reviewPrompter, ContinuationImpl continuation) {
        super(continuation);
        this.prompter = reviewPrompter;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Sets the sign bit before re-entering, e.g. label 2 becomes 2 | Integer.MIN_VALUE =
        // -2147483646.
        this.label |= Integer.MIN_VALUE;
        // Re-entry passes null as the activity argument, not the saved activity field.
        return this.prompter.promptForReview(null, this);
    }
}
