/*
 * Frame for suspending and resuming method u of a c1_2 owner. The scope, resolver and the Note in
 * document outlive the suspension, and result receives the resumed value.
 */
package app.board;

import android.content.ContentResolver;

import androidx.lifecycle.c1_2;

import app.board.export.Note;
import app.io.ContentScope;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.io.IOException;

public final class ContentPickContinuation extends ContinuationImpl {

    public ContentScope scope;

    public Object result;

    public ContentResolver resolver;

    public Note document;

    public int label;

    public final c1_2 owner;

    public ContentPickContinuation(c1_2 owner, ContinuationImpl continuation) {

        super(continuation);

        this.owner = owner;

    }

    @Override  // BaseContinuationImpl
    public final Object invokeSuspend(Object result) {

        this.result = result;

        // The sign bit on label signals a resumption under the Kotlin suspend convention. The
        // return from u, possibly COROUTINE_SUSPENDED again, goes straight back.
        this.label |= Integer.MIN_VALUE;

        return this.owner.u(null, null, this);

    }

}
