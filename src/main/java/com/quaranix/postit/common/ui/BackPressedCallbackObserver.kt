/*
 * Registers a back-press callback once onCreate arrives: it first removes itself from the
 * fragment's lifecycle, then adds callback to the activity's dispatcher, bound to owner's
 * lifecycle.
 */
package com.quaranix.postit.common.ui

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

internal class BackPressedCallbackObserver internal constructor(
  val callback: OnBackPressedCallback,
  val fragment: Fragment,
  val owner: LifecycleOwner,
) : DefaultLifecycleObserver {
  override fun onCreate(lifecycleOwner: LifecycleOwner) {
    fragment.lifecycle.removeObserver(this)
    fragment.requireActivity().onBackPressedDispatcher.addCallback(
      owner,
      callback,
    )
  }
}
