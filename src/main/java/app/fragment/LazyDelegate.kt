/*
 * Wraps another contract listener so that its factory passes through block once, on first use.
 * Request key, tag, unregister and fragment manager calls go straight to the wrapped listener.
 */
package app.fragment

import androidx.fragment.app.FragmentManager
import app.fragment.holder.ContractCreatorHolder
import app.settings.preference.ContractFragmentFactory
import com.melsanor.apputils.fragment.contract.FragmentContractListener

class LazyDelegate(private val delegate: FragmentContractListener, private val block: (FragmentFactory<*, *>) -> FragmentFactory<*, *>) : FragmentContractListener {

    /**
     * Computed on the first contract() call and reused afterwards; NONE mode takes no lock, so
     * first access must come from a single thread.
     */
    private val lazyValue: Lazy<FragmentFactory<*, *>> = lazy(LazyThreadSafetyMode.NONE) {
        block(delegate.contract())
    }

    override fun contract(): FragmentFactory<*, *> = lazyValue.value

    /** The wrapped factory's fragments carry the delegate's request key, so their results reach it. */
    @Suppress("UNCHECKED_CAST")
    override val fragmentFactory: FragmentFactory<Any?, *>
        get() = ContractFragmentFactory<Any?>(contract() as FragmentFactory<Any?, Any?>, ContractCreatorHolder(delegate))

    override fun requestKeyName(): String = delegate.requestKeyName()

    override fun unregister(): Unit = delegate.unregister()

    override fun tagName(): String = delegate.tagName()

    override fun fragmentManagerOrCreate(): FragmentManager = delegate.fragmentManagerOrCreate()

}
