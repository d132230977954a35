package app.camera;

import com.quaranix.postit.feature.capture.camera.CaptureCameraView;

import coroutineimpl.ContinuationImpl;
import intrinsics.CoroutineSingletons;

/**
 * Saved state for the suspended preview-frame collection.
 */
public final class ViewContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final CaptureCameraView this$0;

    public ViewContinuation(CaptureCameraView captureCameraView, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = captureCameraView;
    }

    @Override // coroutineimpl.ContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Flags the call below as a resumption of this continuation.
        this.label |= 0x80000000;
        // The call resumes the collection and its return value, either the final result or the
        // suspension marker, is passed on here.
        return CameraPreviewView.collectPreviewFrames(this.this$0, null, null, null, null, this);
    }
}
