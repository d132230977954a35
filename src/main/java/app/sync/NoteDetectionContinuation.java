/*
 * Holds the state of a suspended NoteRepository.startPolling call across suspension: the detector,
 * settings, capture image, detection result, name, metadata map, timestamp and elapsed time.
 * invokeSuspend stores the resumed value and calls startPolling again with this object.
 */
package app.sync;

import app.geo.FolderId;
import app.geo.ItemId;
import com.quaranix.postit.capture.CaptureImage;
import com.quaranix.postit.capture.NoteDetectionResult;
import java.time.Instant;
import java.util.Map;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class NoteDetectionContinuation extends ContinuationImpl {
    public FolderId detector;
    public CaptureImage image;
    public NoteDetectionResult detection;
    public long elapsed;
    public String name;
    public Map metadata;
    public final NoteRepository this$0;
    public Instant timestamp;
    public Object result;
    public ItemId settings;
    public int label;

    public NoteDetectionContinuation(NoteRepository repository, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = repository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit to flag this frame as resumed and leaves the lower bits of label
        // unchanged.
        this.label = this.label | Integer.MIN_VALUE;
        return this.this$0.startPolling(null, null, null, null, null, null, 0L, null, this);
    }
}
