/*
 * Suspended-call state for BaseActivity.update: its public fields carry values from one call to
 * the next. invokeSuspend saves the resumed result, sets the label's sign bit and calls update
 * again with this continuation.
 */
package app.session;

import java.util.Iterator;
import java.util.Map;

public final class PageContinuation extends sm.c_2 {
    public Object flow;
    public int label;
    public Map values;
    public ImageOrientation pending;
    public Iterator iterator;
    public Object result;
    public dq.d_2 key;
    public Map collected;
    public final BaseActivity owner;

    public PageContinuation(BaseActivity owner, sm.c_2 continuation) {
        super(continuation);
        this.owner = owner;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        label |= Integer.MIN_VALUE;
        return owner.update(this);
    }
}
