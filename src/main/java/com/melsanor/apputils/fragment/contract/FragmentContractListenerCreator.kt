package com.melsanor.apputils.fragment.contract

import androidx.fragment.app.w0_2
import androidx.fragment.app.z0_2
import androidx.lifecycle.f_2
import androidx.lifecycle.r_2
import androidx.lifecycle.z_2
import api.ApiHolder
import fragmentcontract.FragmentFactory
import fragmentcontract.FragmentContractListener

internal class FragmentContractListenerCreator(
    private val fragmentFactory: Function0<z0_2>,
    private val contractFactory: Function0<FragmentFactory>,
    val resultCallback: ((Any?) -> Unit)?,
    private val lifecycle: r_2,
    val requestKey: String,
    val tag: String,
) : FragmentContractListener, f_2 {
    /**
     * Not thread-safe; the contract is expected to be created on the main thread only.
     */
    private val contractLazy = lazy(mode = LazyThreadSafetyMode.NONE) {
        contractFactory()
    }

    /**
     * The [z0_2] the result listener is registered on. Cleared when the owner is destroyed.
     */
    var fragmentManager: z0_2? = null

    /**
     * True until the listener is [unregistered][unregister].
     */
    var registered: Boolean = true

    override fun onStart(owner: z_2) {
        if (resultCallback != null) {
            // Re-registered on each start; the owner lets the fragment manager drop the listener
            // on its own lifecycle.
            fragmentManagerOrCreate().T(requestKey, owner, ApiHolder(17, this))
        }
    }

    override fun unregister() {
        // Repeated calls are no-ops.
        if (!registered) return

        lifecycle.c(this)
        // Removes the stored result listener and detaches its lifecycle observer so neither
        // outlives the owner.
        fragmentManager?.let { fragmentManager ->
            (fragmentManager.l.remove(requestKey) as w0_2?)?.let { listener -> listener.o.c(listener.q) }
            z0_2.C(2)
        }
        registered = false
    }

    override fun contract(): FragmentFactory = contractLazy.value

    override fun requestKeyName(): String = requestKey
    override fun tagName(): String = tag

    override fun fragmentManagerOrCreate(): z0_2 {
        // Creates and caches the manager if onCreate has not run yet or it was cleared by
        // onDestroy.
        return fragmentManager ?: fragmentFactory().also { fragmentManager = it }
    }

    override fun onCreate(owner: z_2) {
        if (fragmentManager == null) {
            fragmentManager = fragmentFactory()
        }
    }

    override fun onDestroy(owner: z_2) {
        // Cleared so a destroyed manager is not reused; a later access creates a fresh one.
        fragmentManager = null
    }
}
