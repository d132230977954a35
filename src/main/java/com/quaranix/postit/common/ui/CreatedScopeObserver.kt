/*
 * Cancels the given coroutine scope when the observed lifecycle reaches onDestroy, ending its work
 * with the owner.
 */
package com.quaranix.postit.common.ui

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import kotlinx.coroutines.cancel
import kotlinx.coroutines.CoroutineScope

internal class CreatedScopeObserver(val scope: CoroutineScope) : DefaultLifecycleObserver {
  override fun onDestroy(owner: LifecycleOwner) {
    scope.cancel()
  }
}
