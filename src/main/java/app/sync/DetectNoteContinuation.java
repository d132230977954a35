/*
 * Resume state for NoteRepository.addNote, which takes seven object arguments, a long and a
 * continuation. invokeSuspend saves the resume value, sets label's sign bit and calls addNote with
 * nulls, 0L and itself. The L$ and J$ fields, typed for ids, a string, a capture image, a map and
 * a detection result, are not read here.
 */
package app.sync;

import app.content.ParcelableUuid2;
import app.geo.FolderId;
import app.geo.ItemId;

import com.quaranix.postit.capture.CaptureImage;
import com.quaranix.postit.capture.NoteDetectionResult;

import java.util.Map;

import coroutines.Continuation;

public final class DetectNoteContinuation extends Continuation {
    public ItemId L$0;
    public ParcelableUuid2 L$1;
    public String L$2;
    public FolderId L$3;
    public CaptureImage L$4;
    public Map L$5;
    public NoteDetectionResult L$6;
    public long   J$0;
    public Object result;
    public int label;

    public final NoteRepository owner;

    public DetectNoteContinuation(NoteRepository noteRepository, Continuation continuation) {
        super(continuation);
        this.owner = noteRepository;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        Object addNote = this.owner.addNote(null, null, null, null, null, null, null, 0L, this);

        return addNote;
    }
}
