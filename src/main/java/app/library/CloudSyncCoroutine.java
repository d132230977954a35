package app.library;

import cloudsync.CloudSyncError;

/**
 * Pairs the sync enabled flag with the latest sync error, which may be null.
 */
public final class CloudSyncCoroutine extends sm.i_2 implements an.q_2 {
    public boolean enabled;
    public CloudSyncError settingsValue;

    public CloudSyncCoroutine(int arity, qm.d_2 continuation) {
        super(arity, continuation);
    }

    @Override
    public final Object invoke(Object enabled, Object settingsValue, Object third) {
        boolean enabledValue = (Boolean)enabled;
        CloudSyncError error = (CloudSyncError)settingsValue;
        qm.d_2 continuation = (qm.d_2)third;
        // A new instance per call keeps each pair of inputs separate.
        CloudSyncCoroutine coroutine = new CloudSyncCoroutine(3, continuation);
        coroutine.enabled = enabledValue;
        coroutine.settingsValue = error;
        return coroutine.invokeSuspend(mm.n_2.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        rm.a_2 suspended = rm.a_2.COROUTINE_SUSPENDED;
        hn.j0_2.M(result);
        boolean currentEnabled = this.enabled;
        CloudSyncError currentError = this.settingsValue;
        Boolean boxedEnabled = currentEnabled;
        return new mm.f_2(boxedEnabled, currentError);
    }
}
