/*
 * Frame for suspending and resuming method q of a c1_2 owner. It keeps scope, resolver and the
 * Capture in document across the suspension, and the resumed value in result.
 */
package app.board;

import android.content.ContentResolver;

import androidx.lifecycle.c1_2;

import app.board.export.Capture;
import app.io.ContentScope;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.io.IOException;

public final class ImportContinuation extends ContinuationImpl {

    public ContentScope scope;

    public Object result;

    public ContentResolver resolver;

    public Capture document;

    public int label;

    public final c1_2 owner;

    public ImportContinuation(c1_2 owner, ContinuationImpl continuation) {

        super(continuation);

        this.owner = owner;

    }

    @Override  // BaseContinuationImpl
    public final Object invokeSuspend(Object result) throws IOException {

        this.result = result;

        // label's sign bit marks a resumption. The return from q, possibly COROUTINE_SUSPENDED,
        // goes back unchanged.
        this.label |= Integer.MIN_VALUE;

        return this.owner.q(null, null, this);

    }

}
