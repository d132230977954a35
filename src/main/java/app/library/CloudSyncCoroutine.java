/*
 * Kotlin suspend lambda of three arguments that pairs a Boolean with a CloudSyncError. invoke
 * copies both into a fresh instance bound to the given continuation and runs its body at once. The
 * body rethrows a failed result, then returns the pair.
 */
package app.library;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function3;

import app.cloudsync.CloudSyncError;

public final class CloudSyncCoroutine extends SuspendLambda implements Function3<Object, Object, Object, Object> {
    public boolean enabled;
    public CloudSyncError settingsValue;

    public CloudSyncCoroutine(int arity, Continuation continuation) {
        super(arity, continuation);
    }

    @Override
    public final Object invoke(Object enabled, Object settingsValue, Object third) {
        boolean enabledValue = (Boolean)enabled;
        CloudSyncError error = (CloudSyncError)settingsValue;
        Continuation continuation = (Continuation)third;
        // Building a new instance per call keeps concurrent invocations from overwriting each
        // other's two fields.
        CloudSyncCoroutine coroutine = new CloudSyncCoroutine(3, continuation);
        coroutine.enabled = enabledValue;
        coroutine.settingsValue = error;
        return coroutine.invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        return new Pair(this.enabled, this.settingsValue);
    }
}
