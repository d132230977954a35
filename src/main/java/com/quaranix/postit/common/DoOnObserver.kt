/*
 * Implements every DefaultLifecycleObserver callback as a no-op, so an instance added to a
 * lifecycle reacts to nothing; the class is private to this file.
 */
package com.quaranix.postit.common

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

private class DoOnObserver : DefaultLifecycleObserver {
    override fun onCreate(owner: LifecycleOwner) = Unit
    override fun onDestroy(owner: LifecycleOwner) = Unit
    override fun onPause(owner: LifecycleOwner) = Unit
    override fun onResume(owner: LifecycleOwner) = Unit
    override fun onStart(owner: LifecycleOwner) = Unit
    override fun onStop(owner: LifecycleOwner) = Unit
}
