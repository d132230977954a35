/*
 * Frame that lets BoardOperations.deleteBoards suspend and resume. It holds a Set and an Iterator
 * across the suspension, and the resumed value in result.
 */
package app.library;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.Iterator;
import java.util.Set;

public final class IteratingContinuation extends ContinuationImpl {

    public Object result;

    public Iterator iterator;

    public Set items;

    public int label;

    public final BoardOperations owner;

    public IteratingContinuation(BoardOperations owner, ContinuationImpl continuation) {

        super(continuation);

        this.owner = owner;

    }

    @Override  // BaseContinuationImpl
    public final Object invokeSuspend(Object result) {

        this.result = result;

        // label's sign bit marks the resume before deleteBoards is re-entered.
        this.label |= Integer.MIN_VALUE;

        return this.owner.deleteBoards(null, this);

    }

}
