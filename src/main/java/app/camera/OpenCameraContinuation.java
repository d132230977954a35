/*
 * Saved state for a captureStill call on CameraPreviewView that has been suspended. The fields
 * keep values across the suspension. invokeSuspend stores the resume value and re-enters
 * captureStill, passing only this continuation with the other arguments null.
 */
package app.camera;

import coroutineimpl.ContinuationImpl;

public final class OpenCameraContinuation extends ContinuationImpl {
    public CaptureFlows flows;
    public Object value;
    public RepeatingRequest repeatingRequest;
    public Object result;
    public int label;
    public final CameraPreviewView this$0;

    public OpenCameraContinuation(CameraPreviewView cameraPreviewView, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = cameraPreviewView;
    }

    @Override // coroutineimpl.ContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Flags the call below as a resumption of this continuation.
        this.label |= 0x80000000;
        // Whatever captureStill returns is passed straight back to whoever resumed this
        // continuation.
        return this.this$0.captureStill(null, null, null, null, null, null, null, this);
    }
}
