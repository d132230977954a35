package app.fragment.contract

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.fragment.DeferredContractLauncher
import app.fragment.FragmentContractLauncher
import app.fragment.FragmentFactory
import com.melsanor.apputils.fragment.contract.FragmentContractListenerCreator

/**
 * Registers [contract] under [requestKey] on [fragment]'s lifecycle: results set under the key in
 * the manager that [fragmentManager] gives reach [onResult]; the launcher shows the contract's
 * fragment there with [tag].
 */
fun <T> registerFragmentContract(
    fragment: Fragment,
    requestKey: String,
    contract: () -> FragmentFactory<*, *>,
    tag: String,
    fragmentManager: () -> FragmentManager,
    onResult: (T) -> Unit,
): FragmentContractLauncher {
    @Suppress("UNCHECKED_CAST")
    val listener = FragmentContractListenerCreator(fragmentManager, contract, { onResult(it as T) }, fragment.lifecycle, requestKey, tag)
    fragment.lifecycle.addObserver(listener)
    return DeferredContractLauncher(listener) { it }
}
