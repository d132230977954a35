package com.quaranix.postit.common.ui

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import up.cancelScope
import zp.ScopeDispatcher

internal class ViewCreatedScopeObserver(val scope: ScopeDispatcher, val lifecycle: Lifecycle) : DefaultLifecycleObserver {
  override fun onDestroy(owner: LifecycleOwner) {
    // Work tied to the view is cancelled when the given lifecycle is destroyed, and the observer
    // then detaches.
    scope.cancelScope()
    lifecycle.removeObserver(this)
  }
}
