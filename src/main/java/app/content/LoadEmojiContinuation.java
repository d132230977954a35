/*
 * Continuation for a suspended FlowUtilsKt.awaitPair call; resuming stores the result, sets the
 * high bit of label and calls awaitPair again with itself.
 */
package app.content;

import app.callback.d_2;
import sm.c_2;

public final class LoadEmojiContinuation extends c_2 {
    public Object result;
    public int label;

    public LoadEmojiContinuation(d_2 completion) {
        super(completion);
    }

    @Override  // sm.c_2
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= 0x80000000;
        return FlowUtilsKt.awaitPair(null, null, this);
    }
}
