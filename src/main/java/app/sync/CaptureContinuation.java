/*
 * Resume state for the static NoteEnhancerKt.enhance, so it holds no owner. invokeSuspend stores
 * the resume value, sets label's sign bit and re-enters enhance with five nulls and this object;
 * the four L$ fields are not read here.
 */
package app.sync;

import app.callback.ResultContinuation;
import app.geo.NoteId;
import app.imaging.DetectedNote;
import app.note.DetectMode;

import com.quaranix.postit.capture.EnhancedNoteImage;

import coroutines.Continuation;

public final class CaptureContinuation extends Continuation {
    public DetectedNote L$0;
    public DetectMode L$1;
    public EnhancedNoteImage L$2;
    public NoteId L$3;
    public Object result;
    public int label;

    public CaptureContinuation(ResultContinuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return NoteEnhancerKt.enhance(null, null, null, null, null, this);
    }
}
