/*
 * Resume state for the static NoteEnhancerKt.enhanceAll, so it holds no owner. invokeSuspend
 * stores the resume value, flags label and calls enhanceAll with three nulls and this object.
 */
package app.sync;

import app.callback.ResultContinuation;

import java.util.LinkedHashMap;
import java.util.List;

import coroutines.Continuation;

public final class GroupContinuation extends Continuation {
    public ImageProcessor L$0;
    public List L$1;
    public LinkedHashMap L$2;
    public Object result;
    public int label;

    public GroupContinuation(ResultContinuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return NoteEnhancerKt.enhanceAll(null, null, null, this);
    }
}
