/*
 * Frame that lets BoardOperations.copyBoards suspend and resume. It holds a Set and an Iterator
 * across the suspension, and the resumed value in result.
 */
package app.library;

import kotlin.coroutines.jvm.internal.ContinuationImpl;

import java.util.Iterator;
import java.util.Set;

public final class SetIteratingContinuation extends ContinuationImpl {

    public Object result;

    public Iterator iterator;

    public Set items;

    public int label;

    public final BoardOperations owner;

    public SetIteratingContinuation(BoardOperations owner, ContinuationImpl continuation) {

        super(continuation);

        this.owner = owner;

    }

    @Override  // BaseContinuationImpl
    public final Object invokeSuspend(Object result) {

        this.result = result;

        // Setting label's sign bit flags the resume before copyBoards is re-entered with this
        // frame.
        this.label |= Integer.MIN_VALUE;

        return this.owner.copyBoards(null, this);

    }

}
