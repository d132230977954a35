/*
 * Binds a fragment result listener to the lifecycle it observes. On start it registers, under the
 * request key, a listener that parses each result Bundle through the contract and hands the value
 * to the callback. The FragmentManager comes from a factory on first need and is dropped on
 * destroy, and the contract is built on first use. Unregistering detaches the observer and clears
 * the listener.
 */
package com.melsanor.apputils.fragment.contract

import app.fragment.holder.ContractCreatorHolder
import app.settings.preference.ContractFragmentFactory

import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentResultListener
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import app.fragment.FragmentFactory

internal class FragmentContractListenerCreator(
    private val managerFactory: Function0<FragmentManager>,
    private val contractFactory: Function0<FragmentFactory<*, *>>,
    val resultCallback: ((Any?) -> Unit)?,
    private val lifecycle: Lifecycle,
    val requestKey: String,
    override val tag: String,
) : FragmentContractListener, DefaultLifecycleObserver {
    /**
     * Unsynchronized lazy, so the factory runs only once only under single-threaded use.
     */
    private val contractLazy = lazy(mode = LazyThreadSafetyMode.NONE) {
        contractFactory()
    }

    /**
     * The [FragmentManager] the result listener is registered on. Cleared when the owner is destroyed.
     */
    var manager: FragmentManager? = null

    /**
     * True until the listener is [unregistered][unregister].
     */
    var registered: Boolean = true

    override fun onStart(owner: LifecycleOwner) {
        if (resultCallback != null) {
            // Registration uses the owner, so FragmentManager drops the listener itself when that
            // owner is destroyed; with no callback nothing is registered.
            fragmentManagerOrCreate().setFragmentResultListener(requestKey, owner, FragmentResultListener { _, bundle ->
                resultCallback.invoke(contract().parseResult(bundle))
            })
        }
    }

    override fun unregister() {
        if (!registered) return

        lifecycle.removeObserver(this)
        manager?.clearFragmentResultListener(requestKey)
        registered = false
    }

    override fun contract(): FragmentFactory<*, *> = contractLazy.value

    /** The contract's fragments carry this listener's request key, so their results reach it. */
    @Suppress("UNCHECKED_CAST")
    override val fragmentFactory: FragmentFactory<Any?, *>
        get() = ContractFragmentFactory<Any?>(contract() as FragmentFactory<Any?, Any?>, ContractCreatorHolder(this))

    override fun requestKeyName(): String = requestKey
    override fun tagName(): String = tag

    override fun fragmentManagerOrCreate(): FragmentManager {
        // Creates and caches the manager on first need, and again after onDestroy has cleared it.
        return manager ?: managerFactory().also { manager = it }
    }

    override fun onCreate(owner: LifecycleOwner) {
        if (manager == null) {
            manager = managerFactory()
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        manager = null
    }
}
