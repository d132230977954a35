/*
 * Continuation state for ImageUuid.load: invokeSuspend stores the resumed value, sets the label's
 * sign bit, and calls load again with this.
 */
package app.ocr;

import app.shape.ImageUuid;

public final class ResultContinuation extends sm.c_2 {
    public Object value;
    public int label;

    public ResultContinuation(qm.d_2 continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.value = obj;
        this.label |= Integer.MIN_VALUE;
        return ImageUuid.load(null, this);
    }
}
