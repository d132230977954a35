package app.fragment

import androidx.fragment.app.DialogFragment
import app.fragment.holder.ContractCreatorHolder
import app.settings.preference.ContractFragmentFactory
import app.ui2.ImageTextConfig
import com.melsanor.apputils.fragment.contract.FragmentContractListener

/**
 * Launches the fragment of [listener]'s contract, first wrapped by [wrap] (which may configure the
 * input), through a ContractFragmentFactory that checks the listener is registered, sets its request
 * key and watches where the fragment is added; the dialog is shown under the listener's tag.
 */
class DeferredContractLauncher(
    private val listener: FragmentContractListener,
    private val wrap: (FragmentFactory<ImageTextConfig, *>) -> FragmentFactory<*, *>,
) : FragmentContractLauncher {

    override fun launch(input: Any?) {
        @Suppress("UNCHECKED_CAST")
        val factory = wrap(listener.contract() as FragmentFactory<ImageTextConfig, *>) as FragmentFactory<Any?, Any?>
        val fragment = ContractFragmentFactory<Any?>(factory, ContractCreatorHolder(listener)).createFragment(input)
        (fragment as DialogFragment).show(listener.fragmentManagerOrCreate(), listener.tagName())
    }

    override fun unregister() = listener.unregister()
}
