/*
 * Holds the state of a suspended NoteRepository.runPipelineStage call across suspension: the
 * handler, settings, name, target and source ids, config, edit info and size class. invokeSuspend
 * records the resumed value and calls runPipelineStage again with this object as its continuation.
 */
package app.sync;

import app.board.layout.NoteSide;
import app.content.ParcelableUuid2;
import app.geo.FolderId;
import app.note.NoteEditInfo;
import app.geo.NoteId;
import app.geo.SizeClass;
import app.geo.SyncId;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PipelineStageContinuation extends ContinuationImpl {
    public NoteSide handler;
    public final NoteRepository this$0;
    public FolderId settings;
    public String name;
    public NoteId target;
    public SyncId source;
    public ParcelableUuid2 config;
    public NoteEditInfo flow;
    public SizeClass options;
    public Object result;
    public int label;

    public PipelineStageContinuation(NoteRepository repository, ContinuationImpl continuation) {
        super(continuation);
        this.this$0 = repository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        // Sets the sign bit to mark this frame as being resumed, keeping the lower bits of label
        // unchanged.
        this.label = this.label | Integer.MIN_VALUE;
        return this.this$0.runPipelineStage(null, null, null, null, null, null, null, null, this);
    }
}
