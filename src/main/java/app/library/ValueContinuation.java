/*
 * Resumption frame for BoardOperations.copyBoard. It keeps the ItemId in sourceSet across the
 * suspension and the resumed value in value.
 */
package app.library;

import app.geo.ItemId;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class ValueContinuation extends ContinuationImpl {

    public ItemId sourceSet;

    public Object value;

    public int label;

    public final BoardOperations owner;

    public ValueContinuation(BoardOperations owner, ContinuationImpl continuation) {

        super(continuation);

        this.owner = owner;

    }

    @Override  // BaseContinuationImpl
    public final Object invokeSuspend(Object value) {

        this.value = value;

        // label's sign bit marks a resume. The return from copyBoard, possibly
        // COROUTINE_SUSPENDED, passes straight back.
        this.label |= Integer.MIN_VALUE;

        return this.owner.copyBoard(null, this);

    }

}
