/*
 * Frame for suspending DelegateHolder.saveCaptureToUri. The scope, the ContentResolver and the
 * PptxCapture in document survive the suspension, and result receives the value delivered on
 * resume.
 */
package app.board;

import android.content.ContentResolver;

import app.board.export.PptxCapture;
import app.core.DelegateHolder;
import app.io.ContentScope;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.io.IOException;

public final class ImageImportContinuation extends ContinuationImpl {

    public ContentScope scope;

    public Object result;

    public ContentResolver resolver;

    public PptxCapture document;

    public int label;

    public final DelegateHolder owner;

    public ImageImportContinuation(DelegateHolder owner, ContinuationImpl continuation) {

        super(continuation);

        this.owner = owner;

    }

    @Override  // BaseContinuationImpl
    public final Object invokeSuspend(Object result) throws IOException {

        this.result = result;

        // Setting label's sign bit flags a resumed frame. The return from saveCaptureToUri, which
        // may be COROUTINE_SUSPENDED, goes back unchanged.
        this.label |= Integer.MIN_VALUE;

        return this.owner.saveCaptureToUri(null, null, this);

    }

}
