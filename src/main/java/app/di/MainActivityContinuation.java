/*
 * Holds state for MainActivity.cloudMigrationPrompt. invokeSuspend stores the value it receives in
 * result, sets the top bit of resultState, and calls cloudMigrationPrompt again with this object.
 */
package app.di;

import com.quaranix.postit.MainActivity;

public final class MainActivityContinuation extends sm.c_2 {

    public final MainActivity activity;
    public Object result;
    public int label;
    public int resultState;

    public MainActivityContinuation(final MainActivity activity, sm.c_2 completion) {
        super(completion);
        this.activity = activity;
    }

    @Override
    public final Object invokeSuspend(Object var1) {
        this.result = var1;
        // ORing in Integer.MIN_VALUE sets only the top bit and leaves the lower 31 bits of
        // resultState unchanged.
        this.resultState |= Integer.MIN_VALUE;
        return this.activity.cloudMigrationPrompt(this);
    }
}
