/*
 * Refreshes a list-item preference when the observed lifecycle reaches one chosen event. It works
 * like BaseDialogLifecycleObserver but calls refresh instead of cancelling a launcher, and only
 * the callback matching the configured event acts. An ON_CREATE observer refreshes once and then
 * removes itself from the given lifecycle. For any later event it stays registered, so an
 * ON_RESUME observer refreshes on every resume.
 */
package com.quaranix.postit.feature.settings.common

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.settings.preference.AbstractListItemPreference

class SingleItemLifecycleObserver(
    private val event: Lifecycle.Event,
    val lifecycle: Lifecycle,
    val single: AbstractListItemPreference,
) : DefaultLifecycleObserver {
    override fun onCreate(owner: LifecycleOwner) {
        if (event == Lifecycle.Event.ON_CREATE) {
            single.refresh()
            lifecycle.removeObserver(this)
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        if (event == Lifecycle.Event.ON_START) {
            single.refresh()
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        if (event == Lifecycle.Event.ON_RESUME) {
            single.refresh()
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        if (event == Lifecycle.Event.ON_PAUSE) {
            single.refresh()
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        if (event == Lifecycle.Event.ON_STOP) {
            single.refresh()
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            single.refresh()
        }
    }
}
