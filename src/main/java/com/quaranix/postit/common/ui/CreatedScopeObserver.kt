package com.quaranix.postit.common.ui

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import up.cancelScope
import zp.ScopeDispatcher

internal class CreatedScopeObserver(val scope: ScopeDispatcher) : DefaultLifecycleObserver {
  override fun onDestroy(owner: LifecycleOwner) {
    // The scope is cancelled when the lifecycle it is attached to is destroyed.
    scope.cancelScope()
  }
}
