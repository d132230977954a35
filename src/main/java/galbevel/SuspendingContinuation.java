/*
 * Coroutine continuation that resumes ChuckStorage.handleImportResults on the held repository.
 */
package galbevel;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

import storage.ChuckStorage;

public final class SuspendingContinuation extends ContinuationImpl {

    public Object result;
    public int stateBits;
    public final ChuckStorage repository;

    public SuspendingContinuation(ChuckStorage repository, Continuation cont) {
        super(cont);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // The resumed value is stored and the sign bit of stateBits set, e.g. 0 becomes
        // 0x80000000, before re-entering handleImportResults with null and this continuation.
        this.result = result;
        this.stateBits |= Integer.MIN_VALUE;
        return repository.handleImportResults(null, this);
    }
}
