/*
 * Builds a ViewBindingProperty from a binding inflate function and stores it on the host fragment;
 * the dialog version also watches view lifecycle owners, so the binding is dropped each time the
 * owner turns null.
 */
package app.ui2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.quaranix.postit.common.ui.BaseDialogFragment
import com.quaranix.postit.common.ui.BaseFragment

fun <T : ViewBinding> BaseFragment.viewBinding(
	creator: (LayoutInflater, ViewGroup?, Boolean) -> T,
) = ViewBindingProperty(creator).also { viewBindingProperty = it }

/** The dialog's content binding: inflated by onCreateView, dropped with the dialog's view. */
fun <T : ViewBinding> BaseDialogFragment.viewBinding(
	creator: (LayoutInflater, ViewGroup?, Boolean) -> T,
) = ViewBindingProperty(creator).also { property ->
	contentProvider = property
	viewLifecycleOwnerLiveData.observeForever { owner -> property.onViewLifecycleOwnerChanged(owner) }
}
