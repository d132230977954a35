package dialogresult

import androidx.fragment.app.Fragment
import app.ui2.ActionResult
import com.melsanor.apputils.fragment.contract.FragmentContractListener
import com.quaranix.postit.common.ui.AlertDialogFragment

/**
 * The fragment's alert dialog contract under [requestKey] (also the dialog's tag), shown in its
 * child fragment manager; [onResult] gets the button the dialog was closed with.
 */
fun Fragment.dialogContractListener(
    requestKey: String,
    onResult: ((ActionResult?) -> Unit)? = null,
): FragmentContractListener =
    FragmentContractListener(
        this,
        requestKey,
        { AlertDialogFragment.Companion },
        requestKey,
        { childFragmentManager },
        onResult?.let { callback -> { result: Any? -> callback(result as ActionResult?) } },
    )
