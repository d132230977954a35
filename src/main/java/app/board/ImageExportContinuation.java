/*
 * Frame for suspending DelegateHolder.saveNoteContentToUri. The scope, the ContentResolver and the
 * PptxNote in document are kept across the suspension, and result receives the resumed value.
 */
package app.board;

import android.content.ContentResolver;

import app.board.export.PptxNote;
import app.core.DelegateHolder;
import app.io.ContentScope;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.io.IOException;

public final class ImageExportContinuation extends ContinuationImpl {

    public ContentScope scope;

    public Object result;

    public ContentResolver resolver;

    public PptxNote document;

    public int label;

    public final DelegateHolder owner;

    public ImageExportContinuation(DelegateHolder owner, ContinuationImpl continuation) {

        super(continuation);

        this.owner = owner;

    }

    @Override  // BaseContinuationImpl
    public final Object invokeSuspend(Object result) throws IOException {

        this.result = result;

        // The sign bit on label marks a resumption. The return from saveNoteContentToUri, possibly
        // COROUTINE_SUSPENDED again, is passed straight back.
        this.label |= Integer.MIN_VALUE;

        return this.owner.saveNoteContentToUri(null, null, this);

    }

}
