package com.melsanor.apputils.appcompat.mvp

import android.os.Bundle
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.savedstate.SavedStateRegistry
import app.mvp.Presenter

/**
 * Drives [presenter] from a screen's lifecycle: attaches [view] on create, starts and stops with
 * it, detaches and destroys on destroy. The presenter's scope elements save their state in
 * [registry] and get it back on the next create.
 */
class LifecyclePresenterObserver<V : Any>(
    @JvmField val presenter: Presenter<V, *>,
    private val view: V,
    private val registry: SavedStateRegistry,
) : DefaultLifecycleObserver {

    override fun onCreate(owner: LifecycleOwner) {
        val restored = registry.consumeRestoredStateForKey(KEY)?.getBundle(PRESENTER_STATE)
        presenter.elements?.forEach { it.restoreState(presenter, restored) }
        registry.registerSavedStateProvider(KEY) {
            val presenterState = Bundle()
            presenter.elements?.forEach { it.saveState(presenter, presenterState) }
            Bundle(1).apply { putBundle(PRESENTER_STATE, presenterState) }
        }
        presenter.attach(view)
    }

    override fun onStart(owner: LifecycleOwner) {
        presenter.start()
    }

    override fun onStop(owner: LifecycleOwner) {
        presenter.stop()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        registry.unregisterSavedStateProvider(KEY)
        presenter.detach()
        presenter.destroy()
    }

    companion object {
        const val KEY = "com.melsanor.apputils.PRESENTER"
        const val PRESENTER_STATE = "com.melsanor.apputils.PRESENTER_STATE"
    }
}
