/*
 * A Function0 that installs a repeating capture request on the session when it is invoked. The
 * request is built from the builder and uses the stored callback and the view's camera handler. It
 * does this only while the job is non-null and active; otherwise the call does nothing and returns
 * Unit.
 */
package app.camera;

import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlinx.coroutines.Job;

public final class RepeatingRequest implements Function0<Unit> {
    public final Job job;
    public final CameraCaptureSession session;
    public final CaptureRequest.Builder builder;
    public final CaptureStateCallback callback;
    public final CameraPreviewView view;

    public RepeatingRequest(Job job, CameraCaptureSession cameraCaptureSession, CaptureRequest.Builder builder, CaptureStateCallback captureStateCallback, CameraPreviewView cameraPreviewView) {
        this.job = job;
        this.session = cameraCaptureSession;
        this.builder = builder;
        this.callback = captureStateCallback;
        this.view = cameraPreviewView;
    }

    @Override
    public final Unit invoke() {
        try {
            // A null or finished job sends nothing, so invoking this after the job has ended does
            // not start the repeating capture again.
            if (job != null && job.isActive()) {
                // The request is built when invoke runs, not when this object is created, so
                // changes made to the builder in between are included.
                CaptureRequest request = this.builder.build();
                Handler handler = this.view.getCameraHandler();
                this.session.setRepeatingRequest(request, this.callback, handler);
            }
            return Unit.INSTANCE;
        } catch (Throwable undeclared) {
            // rethrow never returns normally, so the original throwable, checked camera exceptions
            // included, reaches the caller unwrapped, and the throw statement only satisfies the
            // compiler.
            throw rethrow(undeclared);
        }
    }

    // Lets checked camera exceptions pass through without being declared.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
