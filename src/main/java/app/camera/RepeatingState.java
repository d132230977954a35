/*
 * Saved state for a suspended prepareCapture call on CameraPreviewView. It keeps the session,
 * request builder, callback and request across the suspension. invokeSuspend records the resume
 * value and re-enters prepareCapture with this continuation.
 */
package app.camera;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;

import coroutineimpl.ContinuationImpl;

public final class RepeatingState extends ContinuationImpl {
    public CameraCaptureSession session;
    public CaptureRequest.Builder requestBuilder;
    public CaptureStateCallback callback;
    public CaptureRequest request;
    public Object result;
    public int label;
    public final CameraPreviewView this$0;

    public RepeatingState(CameraPreviewView cameraPreviewView, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = cameraPreviewView;
    }

    @Override // coroutineimpl.ContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Flags the call below as a resumption of this continuation.
        this.label |= 0x80000000;
        // All four data arguments are null, so only this continuation is passed, and
        // prepareCapture's result goes back to the resumer unchanged.
        return this.this$0.prepareCapture(null, null, null, null, this);
    }
}
