/*
 * Saved state for a suspended processPreviewState call on CameraPreviewView. The fields keep the
 * camera characteristics, device, session, surfaces, request builder, callback, job, deferred
 * value and benchmarks across the suspension, ready for when the call resumes. invokeSuspend
 * records the resume value and re-enters processPreviewState with this continuation.
 */
package app.camera;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CaptureRequest;
import android.view.Surface;

import java.util.List;

import benchmarks.NoOpBenchmarks;
import channels.DeferredValue;
import coroutineimpl.ContinuationImpl;
import coroutines.BoardJob;

public final class OpenCameraState extends ContinuationImpl {
    public int label;
    public CameraCharacteristics characteristics;
    public CameraDevice device;
    public CameraCaptureSession session;
    public List surfaces;
    public Surface surface;
    public CaptureRequest.Builder requestBuilder;
    public CaptureStateCallback callback;
    public BoardJob job;
    public DeferredValue deferredValue;
    public NoOpBenchmarks benchmarks;
    /**
     * Set to the resume value before the re-entering call, so that value is in place when
     * processPreviewState runs again.
     */
    public Object result;
    public final CameraPreviewView this$0;

    public OpenCameraState(CameraPreviewView cameraPreviewView, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = cameraPreviewView;
    }

    @Override // coroutineimpl.ContinuationImpl
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Flags the call below as a resumption of this continuation.
        this.label |= 0x80000000;
        // All five data arguments are null, so on re-entry the only input processPreviewState gets
        // is this continuation, and its result is returned unchanged.
        return this.this$0.processPreviewState(null, null, null, null, null, this);
    }
}
