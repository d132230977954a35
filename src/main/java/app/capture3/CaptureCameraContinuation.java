/*
 * Holds the suspended state of CaptureCameraView.revealPreview. label records the resume point,
 * and L$0 and L$1 keep values across the suspension. invokeSuspend stores the delivered result and
 * calls revealPreview again with this object as its continuation.
 */
package app.capture3;

import app.capture2.DemoCaptureView;

import com.quaranix.postit.feature.capture.camera.CaptureCameraView;

import coroutines.Continuation;

public final class CaptureCameraContinuation extends Continuation {
    public Object L$0;
    public DemoCaptureView L$1;
    public int label;
    public final CaptureCameraView this$0;
    public Object result;
    
    public CaptureCameraContinuation(CaptureCameraView view, Continuation completion) {
        super(completion);
        this$0 = view;
    }
    
    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // sign bit marks the state machine as resumed
        label |= 0x80000000;
        return this$0.revealPreview(null, this);
    }
}
