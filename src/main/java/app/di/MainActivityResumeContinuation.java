/*
 * Holds state for MainActivity.showWhatsNewFragment. invokeSuspend stores the incoming value, sets
 * the top bit of resultState, and calls showWhatsNewFragment again with this object.
 */
package app.di;

import com.quaranix.postit.MainActivity;

public final class MainActivityResumeContinuation extends sm.c_2 {

    public final MainActivity activity;
    public Object result;
    public int resultState;

    public MainActivityResumeContinuation(final MainActivity activity, sm.c_2 completion) {
        super(completion);
        this.activity = activity;
    }

    @Override
    public final Object invokeSuspend(Object var1) {
        this.result = var1;
        this.resultState |= Integer.MIN_VALUE;
        return activity.showWhatsNewFragment(this);
    }
}
