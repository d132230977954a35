/*
 * Hands out coroutine scopes tied to stages of a fragment's lifecycle. Each runs on the immediate
 * main dispatcher with a SupervisorJob and a name built from the fragment and the stage. Each
 * getter caches its scope and must run on the main thread. When the fragment is not in the
 * matching stage, the getter returns an already cancelled scope, so nothing launched in it runs.
 * The started, resumed and view-created getters replace a cancelled cached scope once the stage is
 * reached again, and the started and resumed getters register a lifecycle observer with each live
 * scope they create.
 */
package app.ui2;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Lifecycle;

import com.quaranix.postit.common.ui.ResumedScopeObserver;
import com.quaranix.postit.common.ui.StartedScopeObserver;

import kotlinx.coroutines.CoroutineName;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;

import app.support.AppUtils;

public final class StartedScopeProvider implements StartedStateProvider {
    public final Fragment fragment;

    private CoroutineScope createdScope;
    private CoroutineScope startedScope;
    private CoroutineScope resumedScope;
    public CoroutineScope stoppedScope;
    private CoroutineScope viewCreatedScope;

    public StartedScopeProvider(Fragment fragment) {
        this.fragment = fragment;
    }

    /**
     * SupervisorJob keeps one failing child from cancelling its siblings or the scope; the tag
     * "started" gives a name of the fragment's toString followed by "-started".
     */
    public CoroutineScope createScope(String tag) {
        kotlinx.coroutines.MainCoroutineDispatcher dispatcher = Dispatchers.getMain().getImmediate();
        return CoroutineScopeKt.CoroutineScope(dispatcher.plus(new CoroutineName(this.fragment + "-" + tag))
                .plus(SupervisorKt.SupervisorJob(null)));
    }

    public CoroutineScope getStartedScope() {
        AppUtils.assertMainThread();
        // Throws ClassCastException unless the fragment itself implements StartedStateProvider.
        StartedStateProvider provider = (StartedStateProvider) fragment;
        // Drops a scope cancelled during an earlier started period so that a fresh one is made;
        // while not started, a cancelled cached scope is kept and returned as it is.
        if (provider.isStarted() && startedScope != null && !CoroutineScopeKt.isActive(startedScope)) {
            startedScope = null;
        }
        CoroutineScope scope = startedScope;
        if (scope == null) {
            scope = createScope("started");
            startedScope = scope;
            if (provider.isStarted()) {
                fragment.getLifecycle().addObserver(new StartedScopeObserver(scope, this));
                return scope;
            }
            // When not started, the new scope is cached already cancelled and stays cached until a
            // call made while started replaces it.
            CoroutineScopeKt.cancel(scope, null);
        }
        return scope;
    }

    public CoroutineScope getCreatedScope() {
        AppUtils.assertMainThread();
        // Unlike the other getters, this one never replaces a cancelled cached scope, so once
        // cancelled, the created scope stays cancelled for this provider.
        CoroutineScope scope = createdScope;
        if (scope == null) {
            scope = createScope("created");
            createdScope = scope;
            // A destroyed fragment gets a scope that is already cancelled.
            if (fragment.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) {
                CoroutineScopeKt.cancel(scope, null);
            }
        }
        return scope;
    }

    public CoroutineScope getResumedScope() {
        AppUtils.assertMainThread();
        // The fragment counts as resumed from the start of its onResume.
        boolean resumed = fragment.isResumed();
        if (resumed && resumedScope != null && !CoroutineScopeKt.isActive(resumedScope)) {
            resumedScope = null;
        }
        CoroutineScope scope = resumedScope;
        if (scope == null) {
            scope = createScope("resumed");
            resumedScope = scope;
            if (resumed) {
                // The observer is registered only for a live scope; a call made while not resumed
                // registers nothing.
                fragment.getLifecycle().addObserver(new ResumedScopeObserver(scope, this));
                return scope;
            }
            CoroutineScopeKt.cancel(scope, null);
        }
        return scope;
    }

    public CoroutineScope getViewCreatedScope() {
        AppUtils.assertMainThread();
        // A new view gets a fresh scope once the previous view's scope was cancelled; without a
        // view the scope is handed out cancelled. The owner cancels it when its view is destroyed.
        boolean hasView = fragment.getView() != null;
        if (hasView && viewCreatedScope != null && !CoroutineScopeKt.isActive(viewCreatedScope)) {
            viewCreatedScope = null;
        }
        CoroutineScope scope = viewCreatedScope;
        if (scope == null) {
            scope = createScope("viewCreated");
            viewCreatedScope = scope;
            if (!hasView) {
                CoroutineScopeKt.cancel(scope, null);
            }
        }
        return scope;
    }

    @Override
    public boolean isStarted() {
        // Delegates to the fragment, so the same cast requirement applies here.
        return ((StartedStateProvider) fragment).isStarted();
    }
}
