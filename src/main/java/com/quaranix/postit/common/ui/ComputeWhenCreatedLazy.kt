/*
 * Implements Lazy and a lifecycle observer: value yields null cast to T, isInitialized returns
 * false, onCreate does nothing.
 */
package com.quaranix.postit.common.ui

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

class ComputeWhenCreatedLazy<T> : Lazy<T>, DefaultLifecycleObserver {
  @Suppress("UNCHECKED_CAST")
  override val value: T get() = null as T

  override fun isInitialized(): Boolean = false

  override fun onCreate(owner: LifecycleOwner) {
  }
}
