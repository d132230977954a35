/*
 * Provider that builds a be.c_2 on each get. It pulls one value from each of seven stored
 * providers and passes them in constructor order: the app instance, a trace value, a session
 * value, a network value, the remote config manager, settings and the session manager.
 */
package app.registry;

import com.google.firebase.perf.config.RemoteConfigManager;
import com.google.firebase.perf.session.SessionManager;

import app.executors2.g;

public final class PerfManagerProvider implements cm.e_2 {
    public final ee.b_2 appProvider;
    public final ee.b_2 traceProvider;
    public final ee.b_2 sessionProvider;
    public final ee.b_2 networkProvider;
    public final ee.a_2 configProvider;
    public final ee.a_2 settingsProvider;
    public final ee.a_2 sessionManagerProvider;

    public PerfManagerProvider(ee.b_2 appProvider, ee.b_2 traceProvider, ee.b_2 sessionProvider, ee.b_2 networkProvider, ee.a_2 configProvider, ee.a_2 settingsProvider, ee.a_2 sessionManagerProvider) {
        this.appProvider = appProvider;
        this.traceProvider = traceProvider;
        this.sessionProvider = sessionProvider;
        this.networkProvider = networkProvider;
        this.configProvider = configProvider;
        this.settingsProvider = settingsProvider;
        this.sessionManagerProvider = sessionManagerProvider;
    }

    /**
     * Nothing is cached: each call fetches from all seven providers and returns a new object, and
     * the providers' own get decides whether those values are shared.
     */
    @Override
    public final Object get() {
        g appInstance = (g)this.appProvider.get();
        vd.b_2 trace = (vd.b_2)this.traceProvider.get();
        wd.d_2 session = (wd.d_2)this.sessionProvider.get();
        vd.b_2 network = (vd.b_2)this.networkProvider.get();
        RemoteConfigManager configManager = (RemoteConfigManager)this.configProvider.get();
        de.a_2 settings = (de.a_2)this.settingsProvider.get();
        SessionManager sessionManager = (SessionManager)this.sessionManagerProvider.get();
        return new be.c_2(appInstance, trace, session, network, configManager, settings, sessionManager);
    }
}
