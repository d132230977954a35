/*
 * Handles a view click by the integer kind fixed at construction, casting target to the type that
 * kind expects: a callback, a switch row, a holder with an about link, a favorite button, or one
 * of two account-deletion screens. A target of the wrong type for its kind throws
 * ClassCastException, and a kind with no branch does nothing.
 */
package app.settings.preference

import android.view.View
import androidx.browser.customtabs.CustomTabsIntent
import androidx.lifecycle.viewModelScope
import app.navigation.DeleteOutcome
import com.quaranix.postit.R
import com.quaranix.postit.feature.settings.userprofile.delete.AccountDeleteConfirmationFragment
import com.quaranix.postit.feature.settings.userprofile.delete.AccountDeleteFragment
import com.quaranix.postit.feature.settings.userprofile.delete.AccountDeletedFragment
import galbevel.ActionViewHolder
import theme.applyDefaults
import themes.colorFromAttribute
import com.quaranix.postit.feature.notedetails.FavoriteButton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class ActionClickListener(
    val kind: Int,
    val target: Any,
) : View.OnClickListener {

    override fun onClick(view: View) {
        // Kinds 2 and up but 4, 7, 22 and 23 (other screens' buttons) wait in ActionClickListenerRest, still out of the build.
        when (kind) {
            0 -> (target as (View) -> Unit).invoke(view)
            1 -> (target as SwitchListItem).switchView.toggle()
            4 -> {
                val holder = target as ActionViewHolder
                // With no service info or no about URI on the holder, the click is ignored.
                val aboutUri = holder.serviceInfo?.aboutUri ?: return
                val context = holder.itemView.context
                val intent = CustomTabsIntent.Builder().apply {
                    setToolbarColor(context.colorFromAttribute(R.attr.colorPrimary))
                    setShowTitle(true)
                    applyDefaults(context)
                }.build()

                // The URI is set on the custom tab's underlying intent before it is launched.
                intent.intent.data = aboutUri
                context.startActivity(intent.intent, null)
            }
            7 -> {
                val b = target as FavoriteButton
                b.toggle()
                // The change listener is called directly after toggling, with the new checked
                // state.
                b.onCheckedChangeListener?.invoke(b, b.isChecked)
            }
            22 -> {
                val f = target as AccountDeleteConfirmationFragment
                val parentViewModel = f.parentViewModel
                // The deletion runs on the IO dispatcher in the parent view model's scope, so
                // closing this screen does not stop it, but clearing that view model cancels it.
                parentViewModel.viewModelScope.launch(Dispatchers.IO) {
                    parentViewModel.deleteAccount()
                }
            }
            23 -> {
                // The cast requires this screen to be a child of AccountDeleteFragment, which
                // receives the COMPLETE outcome.
                val f = target as AccountDeletedFragment
                (f.parentFragment as AccountDeleteFragment).deliverResult(DeleteOutcome.COMPLETE)
            }
        }
    }
}
