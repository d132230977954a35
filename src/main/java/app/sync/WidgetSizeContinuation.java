/*
 * Resume state for the static WidgetPreviewCoroutine.loadMatchingBitmap, so it has no owner.
 * invokeSuspend stores the resume value, flags label and calls that method with three nulls and
 * itself; the size field is not read here.
 */
package app.sync;

import android.util.Size;

import app.callback.ResultContinuation;

import com.quaranix.postit.feature.widget.common.WidgetPreviewCoroutine;

import coroutines.Continuation;

public final class WidgetSizeContinuation extends Continuation {

    public int label;
    public Object result;
    public Size size;

    public WidgetSizeContinuation(ResultContinuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;

        return WidgetPreviewCoroutine.loadMatchingBitmap(null, null, null, this);
    }

}
