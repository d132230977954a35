package app.library;

import com.quaranix.postit.persistence.accounts.Accounts;
import com.quaranix.postit.persistence.settings.Settings;

/**
 * Pairs the account identity with the cloud sync setting for each new input pair.
 */
public final class LoadIdentityCoroutine extends sm.i_2 implements an.q_2 {
    public Accounts accounts;
    public Settings settings;

    public LoadIdentityCoroutine(int arity, qm.d_2 continuation) {
        super(arity, continuation);
    }

    @Override
    public final Object invoke(Object first, Object second, Object third) {
        Accounts accountsValue = (Accounts)first;
        Settings settingsValue = (Settings)second;
        qm.d_2 continuation = (qm.d_2)third;
        // A new instance per call keeps each pair of inputs separate from earlier ones.
        LoadIdentityCoroutine coroutine = new LoadIdentityCoroutine(3, continuation);
        coroutine.accounts = accountsValue;
        coroutine.settings = settingsValue;
        return coroutine.invokeSuspend(mm.n_2.a);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        rm.a_2 suspended = rm.a_2.COROUTINE_SUSPENDED;
        hn.j0_2.M(result);
        Accounts currentAccounts = this.accounts;
        Settings currentSettings = this.settings;
        Accounts.Identity identity = currentAccounts.getIdentity();
        // The setting stays boxed and may be null here.
        Boolean cloudSyncEnabled = currentSettings.getCloudSyncEnabled();
        return new mm.f_2(identity, cloudSyncEnabled);
    }
}
