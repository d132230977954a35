package app.ui2;

import androidx.fragment.app.Fragment;

import com.quaranix.postit.common.ui.CoroutinesFragment$Helper$startedScope$1$1;

import app.support.AppUtils;

/**
 * Hands out coroutine scopes tied to the fragment's lifecycle; the fragment itself must implement
 * StartedStateProvider or the casts below throw.
 */
public final class StartedScopeProvider implements StartedStateProvider {
    public final Fragment fragment;

    public zp.c_2 createdScope;
    public zp.c_2 startedScope;
    public zp.c_2 resumedScope;
    public zp.c_2 stoppedScope;

    public StartedScopeProvider(Fragment fragment) {
        this.fragment = fragment;
    }

    public zp.c_2 createScope(String tag) {
        vp.c_2 dispatcher = zp.m_2.a.t;
        return up.a0_2.c(hn.j0_2.D(dispatcher, new up.x_2(this.fragment + "-" + tag))
                .M(up.a0_2.e()));
    }

    public up.y_2 getStartedScope() {
        AppUtils.assertMainThread();
        StartedStateProvider provider = (StartedStateProvider) fragment;
        // A started fragment whose cached scope is no longer active gets a fresh one instead of
        // reusing the dead scope.
        if (provider.isStarted() && startedScope != null && !up.a0_2.z(startedScope)) {
            startedScope = null;
        }
        zp.c_2 scope = startedScope;
        if (scope == null) {
            scope = createScope("started");
            startedScope = scope;
            // Only a started fragment gets a lifecycle observer; otherwise the new scope is handed
            // out already cancelled.
            if (provider.isStarted()) {
                fragment.getLifecycle().a(new CoroutinesFragment$Helper$startedScope$1$1(scope, this));
                return scope;
            }
            up.a0_2.k(scope);
        }
        return scope;
    }

    @Override
    public boolean isStarted() {
        return ((StartedStateProvider) fragment).isStarted();
    }
}
