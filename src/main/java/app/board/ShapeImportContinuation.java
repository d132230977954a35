/*
 * Frame for suspending and resuming method s of a c1_2 owner. It holds scope, the ContentResolver
 * and the CaptureKey in document across the suspension, and the resumed value in result.
 */
package app.board;

import android.content.ContentResolver;

import androidx.lifecycle.c1_2;

import app.board.export.CaptureKey;
import app.io.ContentScope;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.io.IOException;

public final class ShapeImportContinuation extends ContinuationImpl {

    public ContentScope scope;

    public Object result;

    public ContentResolver resolver;

    public CaptureKey document;

    public int label;

    public final c1_2 owner;

    public ShapeImportContinuation(c1_2 owner, ContinuationImpl continuation) {

        super(continuation);

        this.owner = owner;

    }

    @Override  // BaseContinuationImpl
    public final Object invokeSuspend(Object result) throws IOException {

        this.result = result;

        // label's sign bit flags the resume. The return from s, possibly COROUTINE_SUSPENDED, is
        // returned unchanged.
        this.label |= Integer.MIN_VALUE;

        return this.owner.s(null, null, this);

    }

}
