package fragmentcontracts

import androidx.fragment.app.Fragment
import com.melsanor.apputils.fragment.contract.FragmentContractListener
import app.fragment.FragmentFactory

/**
 * The screen contract of [fragment] under [requestKey] (also the tag of the screens it shows): its
 * screens go into the fragment's own (parent) fragment manager, over the fragment, and [callback]
 * gets their results.
 */
fun contractListener(
    fragment: Fragment,
    requestKey: String,
    contract: () -> FragmentFactory<*, *>,
    callback: ((Any?) -> Unit)?,
): FragmentContractListener =
    FragmentContractListener(fragment, requestKey, contract, requestKey, { fragment.parentFragmentManager }, callback)
