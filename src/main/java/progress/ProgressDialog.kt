package progress

import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import app.fragment.FragmentHost
import app.ui2.ImageTextConfig
import com.quaranix.postit.R
import dialogresult.dialogContractListener
import fragmentext.asDialog

/**
 * A progress dialog of the fragment under [tag]: the [message] as its title over a spinner (the
 * dialog's text and a custom view are alternatives in AlertDialogLayout), no buttons;
 * cancelling it (back) calls [onCancel].
 */
fun Fragment.progressDialog(tag: String, @StringRes message: Int, onCancel: () -> Unit): FragmentHost =
    asDialog(
        dialogContractListener(tag) { onCancel() },
        ImageTextConfig().apply {
            setStartTextRes(message)
            extraResId = R.layout.dialog_progress
        },
    )
