package com.quaranix.postit.common.ui

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.ui2.StartedScopeProvider
import up.cancelScope
import zp.ScopeDispatcher

internal class ResumedScopeObserver(val scope: ScopeDispatcher, val owner: StartedScopeProvider) : DefaultLifecycleObserver {
  override fun onPause(lifecycleOwner: LifecycleOwner) {
    // Work started while resumed is cancelled on pause, and the observer removes itself so it runs
    // once.
    scope.cancelScope()
    owner.fragment.lifecycle.removeObserver(this)
  }
}
