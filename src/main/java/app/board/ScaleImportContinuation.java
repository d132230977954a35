/*
 * Frame for suspending and resuming method t of a c1_2 owner. The scope, the float scale and the
 * NoteId in document survive the suspension, and result receives the resumed value.
 */
package app.board;

import androidx.lifecycle.c1_2;

import app.geo.NoteId;
import app.io.ContentScope;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.io.IOException;

public final class ScaleImportContinuation extends ContinuationImpl {

    public ContentScope scope;

    public Object result;

    public float scale;

    public NoteId document;

    public int label;

    public final c1_2 owner;

    public ScaleImportContinuation(c1_2 owner, ContinuationImpl continuation) {

        super(continuation);

        this.owner = owner;

    }

    @Override  // BaseContinuationImpl
    public final Object invokeSuspend(Object result) throws IOException {

        this.result = result;

        // The sign bit on label marks a resumption before t is re-entered with this frame.
        this.label |= Integer.MIN_VALUE;

        return this.owner.t(null, 0.0f, null, this);

    }

}
