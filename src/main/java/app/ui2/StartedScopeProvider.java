package app.ui2;

import androidx.fragment.app.Fragment;

import com.quaranix.postit.common.ui.StartedScopeObserver;

import kotlinx.coroutines.CoroutineName;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

import app.support.AppUtils;

/**
 * Hands out coroutine scopes tied to the fragment's lifecycle; the fragment itself must implement
 * StartedStateProvider or the casts below throw.
 */
public final class StartedScopeProvider implements StartedStateProvider {
    public final Fragment fragment;

    public CoroutineScope createdScope;
    public CoroutineScope startedScope;
    public CoroutineScope resumedScope;
    public CoroutineScope stoppedScope;

    public StartedScopeProvider(Fragment fragment) {
        this.fragment = fragment;
    }

    public CoroutineScope createScope(String tag) {
        kotlinx.coroutines.MainCoroutineDispatcher dispatcher = Dispatchers.getMain().getImmediate();
        return CoroutineScopeKt.CoroutineScope(dispatcher.plus(new CoroutineName(this.fragment + "-" + tag))
                .plus(SupervisorKt.SupervisorJob(null)));
    }

    public CoroutineScope getStartedScope() {
        AppUtils.assertMainThread();
        StartedStateProvider provider = (StartedStateProvider) fragment;
        // A started fragment whose cached scope is no longer active gets a fresh one instead of
        // reusing the dead scope.
        if (provider.isStarted() && startedScope != null && !CoroutineScopeKt.isActive(startedScope)) {
            startedScope = null;
        }
        CoroutineScope scope = startedScope;
        if (scope == null) {
            scope = createScope("started");
            startedScope = scope;
            // Only a started fragment gets a lifecycle observer; otherwise the new scope is handed
            // out already cancelled.
            if (provider.isStarted()) {
                fragment.getLifecycle().addObserver(new StartedScopeObserver(scope, this));
                return scope;
            }
            CoroutineScopeKt.cancel(scope, null);
        }
        return scope;
    }

    @Override
    public boolean isStarted() {
        return ((StartedStateProvider) fragment).isStarted();
    }
}
