/*
 * Cancels the scope when the observed lifecycle is destroyed and unregisters itself from the given
 * lifecycle afterwards.
 */
package com.quaranix.postit.common.ui

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.cancel
import kotlinx.coroutines.CoroutineScope

internal class ViewCreatedScopeObserver(val scope: CoroutineScope, val lifecycle: Lifecycle) : DefaultLifecycleObserver {
  override fun onDestroy(owner: LifecycleOwner) {
    scope.cancel()
    lifecycle.removeObserver(this)
  }
}
