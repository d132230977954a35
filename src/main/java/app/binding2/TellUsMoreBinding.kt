/*
 * Holds the views of the free-text reason screen as the caller passes them: the root, the toolbar,
 * the reason input, its character count label and the submit button. getRoot returns main.
 */
package app.binding2

import android.widget.Button
import android.widget.TextView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.viewbinding.ViewBinding
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.textfield.TextInputEditText

/** The account deletion's free-text reason views (fragment_user_profile_delete_tell_us_more). */
class TellUsMoreBinding(
    val main: CoordinatorLayout,
    val characterCount: TextView,
    val otherReasonEdit: TextInputEditText,
    val submitButton: Button,
    val toolbar: MaterialToolbar,
) : ViewBinding {
    override fun getRoot(): CoordinatorLayout = main
}
