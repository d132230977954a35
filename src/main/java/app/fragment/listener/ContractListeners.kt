package app.fragment.listener

import androidx.fragment.app.Fragment
import app.ui2.ActionResult
import com.melsanor.apputils.fragment.contract.FragmentContractListener
import com.melsanor.apputils.fragment.contract.FragmentContractListenerCreator
import com.quaranix.postit.common.ui.AlertDialogFragment

/**
 * Listens, on this fragment's lifecycle, for the result of an alert dialog shown in its child
 * fragment manager under [key] (request key and tag).
 */
fun Fragment.createContractListener(key: String, onResult: (ActionResult) -> Unit): FragmentContractListener {
    val listener = FragmentContractListenerCreator(
        { childFragmentManager },
        { AlertDialogFragment },
        { onResult(it as ActionResult) },
        lifecycle,
        key,
        key,
    )
    lifecycle.addObserver(listener)
    return listener
}
