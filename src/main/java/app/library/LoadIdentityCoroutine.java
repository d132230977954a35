/*
 * Suspend lambda of three arguments that reads the current identity from Accounts and the
 * cloud-sync setting from Settings, then returns them as a pair. invoke binds both inputs to a
 * fresh instance and runs the body at once, rethrowing a failed result first.
 */
package app.library;

import kotlin.Pair;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function3;

import com.quaranix.postit.persistence.accounts.Accounts;
import com.quaranix.postit.persistence.settings.Settings;

public final class LoadIdentityCoroutine extends SuspendLambda implements Function3<Object, Object, Object, Object> {
    public Accounts accounts;
    public Settings settings;

    public LoadIdentityCoroutine(int arity, Continuation continuation) {
        super(arity, continuation);
    }

    @Override
    public final Object invoke(Object first, Object second, Object third) {
        Accounts accountsValue = (Accounts)first;
        Settings settingsValue = (Settings)second;
        Continuation continuation = (Continuation)third;
        LoadIdentityCoroutine coroutine = new LoadIdentityCoroutine(3, continuation);
        coroutine.accounts = accountsValue;
        coroutine.settings = settingsValue;
        return coroutine.invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        // The pair order, identity first and flag second, is what IdentityEmitter reads back with
        // getFirst and getSecond.
        Accounts.Identity identity = this.accounts.getIdentity();
        Boolean cloudSyncEnabled = this.settings.getCloudSyncEnabled();
        return new Pair(identity, cloudSyncEnabled);
    }
}
