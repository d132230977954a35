/*
 * Cancels the scope on the first stop it sees, then removes itself from the owner fragment's
 * lifecycle so it never fires again.
 */
package com.quaranix.postit.common.ui

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.ui2.StartedScopeProvider
import kotlinx.coroutines.cancel
import kotlinx.coroutines.CoroutineScope

internal class StartedScopeObserver(val scope: CoroutineScope, val owner: StartedScopeProvider) : DefaultLifecycleObserver {
  override fun onStop(lifecycleOwner: LifecycleOwner) {
    scope.cancel()
    owner.fragment.lifecycle.removeObserver(this)
  }
}
