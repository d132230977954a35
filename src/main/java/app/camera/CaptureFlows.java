/*
 * A CaptureStage holding three PendingSignal fields. Each instance creates its own three through
 * newPendingSignal, so no two instances share them.
 */
package app.camera;

import coroutines.CoroutineBuildersKt;
import coroutines.PendingSignal;

public final class CaptureFlows extends CaptureStage {
    public final PendingSignal stillImagePipe = CoroutineBuildersKt.newPendingSignal();
    public final PendingSignal repeatingRequestGate = CoroutineBuildersKt.newPendingSignal();
    public final PendingSignal previewWarmup = CoroutineBuildersKt.newPendingSignal();
}
