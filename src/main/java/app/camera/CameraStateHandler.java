/*
 * Runs one of five camera callbacks as a coroutine body, chosen by kind, and forwards each one to
 * the capture view's listener, which is cast to CaptureFragment. Before any UI work, every branch
 * rethrows a failed resume value and checks that the receiving CoroutineScope is still active.
 * Kind 0 reports CaptureState.Closed. Kinds 1 and 2 log a message and show a message only while
 * the fragment is active. Kind 3 signals that the camera is ready. Kind 4 only logs. None of the
 * branches suspends, so one invokeSuspend call finishes the work and returns Unit.
 */
package app.camera;

import com.quaranix.postit.R;
import com.quaranix.postit.feature.capture.CaptureFragment;
import com.quaranix.postit.feature.capture.camera.CaptureCameraView;

import base.Unit;
import coroutinebase.Continuation;
import coroutineimpl.SuspendLambda;
import coroutines.CoroutineBuildersKt;
import coroutines.CoroutineScope;
import functions.Function2;
import intrinsics.CoroutineSingletons;
import logging.Log2;
import results.ResultKt;
import ui.FragmentUtils;

public final class CameraStateHandler extends SuspendLambda implements Function2 {
    /**
     * Holds the receiver given to create, which is the CoroutineScope that invokeSuspend checks
     * for cancellation. It is set only on handlers built by create.
     */
    public Object p$;
    // Selects which camera callback this lambda handles.
    public final int kind;
    /**
     * The view whose capture listener receives every callback this handler runs.
     */
    public final CaptureCameraView this$0;

    public CameraStateHandler(CaptureCameraView captureCameraView, Continuation continuation, int kind) {
        // Arity 2 matches the two arguments of Function2 that invoke receives, a scope and a
        // continuation.
        super(2, continuation);
        this.kind = kind;
        this.this$0 = captureCameraView;
    }

    @Override // coroutineimpl.SuspendLambda
    public final Continuation create(Object obj, Continuation continuation) {
        // Each call builds a new handler instead of reusing this one, so each launch keeps its own
        // scope in p$. Kinds 0 to 3 are kept, and any other value becomes 4, which invokeSuspend
        // also sends to its default branch.
        switch (this.kind) {
            case 0:
                {
                    CameraStateHandler handler = new CameraStateHandler(this.this$0, continuation, 0);
                    handler.p$ = obj;
                    return handler;
                }
            case 1:
                {
                    CameraStateHandler handler = new CameraStateHandler(this.this$0, continuation, 1);
                    handler.p$ = obj;
                    return handler;
                }
            case 2:
                {
                    CameraStateHandler handler = new CameraStateHandler(this.this$0, continuation, 2);
                    handler.p$ = obj;
                    return handler;
                }
            case 3:
                {
                    CameraStateHandler handler = new CameraStateHandler(this.this$0, continuation, 3);
                    handler.p$ = obj;
                    return handler;
                }
            default:
                {
                    CameraStateHandler handler = new CameraStateHandler(this.this$0, continuation, 4);
                    handler.p$ = obj;
                    return handler;
                }
        }
    }

    @Override // functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        int arg = this.kind;
        CoroutineScope scope = (CoroutineScope) obj;
        Continuation continuation = (Continuation) obj2;
        // All five branches are the same: build a fresh handler for this scope, run its body once
        // with Unit, and return Unit without looking at what the body returned.
        switch (arg) {
            case 0:
                {
                    CameraStateHandler handler = (CameraStateHandler) create(scope, continuation);
                    Unit unit = Unit.INSTANCE;
                    handler.invokeSuspend(unit);
                    return unit;
                }
            case 1:
                {
                    CameraStateHandler handler = (CameraStateHandler) create(scope, continuation);
                    Unit unit = Unit.INSTANCE;
                    handler.invokeSuspend(unit);
                    return unit;
                }
            case 2:
                {
                    CameraStateHandler handler = (CameraStateHandler) create(scope, continuation);
                    Unit unit = Unit.INSTANCE;
                    handler.invokeSuspend(unit);
                    return unit;
                }
            case 3:
                {
                    CameraStateHandler handler = (CameraStateHandler) create(scope, continuation);
                    Unit unit = Unit.INSTANCE;
                    handler.invokeSuspend(unit);
                    return unit;
                }
            default:
                {
                    CameraStateHandler handler = (CameraStateHandler) create(scope, continuation);
                    Unit unit = Unit.INSTANCE;
                    handler.invokeSuspend(unit);
                    return unit;
                }
        }
    }

    @Override // coroutineimpl.SuspendLambda
    public final Object invokeSuspend(Object obj) {
        int arg = this.kind;
        Unit unit = Unit.INSTANCE;
        CameraPreviewView captureCameraView = this.this$0;
        // 0 reports Closed, 1 reports no camera available, 2 reports disconnected, 3 reports
        // ready, and 4 or any other value only logs a close.
        switch (arg) {
            case 0:
                {
                    CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                    // If this coroutine was resumed with a failure, the exception is rethrown here
                    // before any listener call.
                    ResultKt.throwOnFailure(obj);
                    // A cancelled scope throws here, so a callback that arrives after teardown
                    // never reaches the fragment.
                    CoroutineBuildersKt.ensureActive((CoroutineScope) this.p$);
                    // The listener must be a CaptureFragment, or the cast throws
                    // ClassCastException.
                    CaptureListener listener = captureCameraView.getCaptureListener();
                    CaptureState closed = CaptureState.Closed;
                    ((CaptureFragment) listener).onCaptureStateChanged(closed);
                    return unit;
                }
            case 1:
                {
                    CoroutineSingletons suspended2 = CoroutineSingletons.COROUTINE_SUSPENDED;
                    ResultKt.throwOnFailure(obj);
                    CoroutineBuildersKt.ensureActive((CoroutineScope) this.p$);
                    CaptureFragment captureFragment = (CaptureFragment) captureCameraView.getCaptureListener();
                    Log2.INSTANCE.debug("onCameraUnavailable");
                    // The debug log above runs in every case, but the user message is shown only
                    // while the fragment is active.
                    if (FragmentUtils.isActive(captureFragment)) {
                        captureFragment.showMessage(R.string.capture_noCameraAvailable, false);
                    }
                    return unit;
                }
            case 2:
                {
                    CoroutineSingletons suspended3 = CoroutineSingletons.COROUTINE_SUSPENDED;
                    ResultKt.throwOnFailure(obj);
                    CoroutineBuildersKt.ensureActive((CoroutineScope) this.p$);
                    CaptureFragment captureFragment_2 = (CaptureFragment) captureCameraView.getCaptureListener();
                    Log2.INSTANCE.debug("onCameraDisconnected");
                    if (FragmentUtils.isActive(captureFragment_2)) {
                        // The false argument is passed through to showMessage unchanged, the same
                        // as in the unavailable branch.
                        captureFragment_2.showMessage(R.string.capture_cameraDisconnected, false);
                    }
                    return unit;
                }
            case 3:
                {
                    CoroutineSingletons suspended4 = CoroutineSingletons.COROUTINE_SUSPENDED;
                    ResultKt.throwOnFailure(obj);
                    CoroutineBuildersKt.ensureActive((CoroutineScope) this.p$);
                    ((CaptureFragment) captureCameraView.getCaptureListener()).onCameraReady();
                    return unit;
                }
            default:
                {
                    CoroutineSingletons suspended5 = CoroutineSingletons.COROUTINE_SUSPENDED;
                    ResultKt.throwOnFailure(obj);
                    CoroutineBuildersKt.ensureActive((CoroutineScope) this.p$);
                    // The listener is fetched but not used, so this branch only writes the debug
                    // line.
                    captureCameraView.getCaptureListener();
                    Log2.INSTANCE.debug("onCameraClosed");
                    return unit;
                }
        }
    }
}
