/*
 * Cancels a single-choice preference's launcher when the observed lifecycle reaches one chosen
 * event. Each callback compares its own event with the one passed in and acts only on a match. For
 * ON_CREATE the observer also unregisters itself from the given lifecycle, so it fires at most
 * once. For any other event it stays registered and cancels again each time that event recurs, for
 * example on every ON_STOP.
 */
package com.quaranix.postit.feature.settings.common

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.settings.preference.SingleChoicePreference

class BaseDialogLifecycleObserver(
    private val event: Lifecycle.Event,
    val lifecycle: Lifecycle,
    val preference: SingleChoicePreference,
) : DefaultLifecycleObserver {
    override fun onCreate(owner: LifecycleOwner) {
        if (event == Lifecycle.Event.ON_CREATE) {
            preference.launcher.cancel()
            lifecycle.removeObserver(this)
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        if (event == Lifecycle.Event.ON_START) {
            preference.launcher.cancel()
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        if (event == Lifecycle.Event.ON_RESUME) {
            preference.launcher.cancel()
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        if (event == Lifecycle.Event.ON_PAUSE) {
            preference.launcher.cancel()
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        if (event == Lifecycle.Event.ON_STOP) {
            preference.launcher.cancel()
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            preference.launcher.cancel()
        }
    }
}
