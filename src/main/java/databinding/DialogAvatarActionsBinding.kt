package databinding

import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBinding

/** The avatar actions sheet's views (dialog_avatar_actions), as app.settings.profile.AvatarActionsBindingInflater finds them. */
class DialogAvatarActionsBinding(
    private val rootView: LinearLayout,
    val actionGallery: TextView,
    val actionPhoto: TextView,
    val actionRemove: TextView,
) : ViewBinding {
    override fun getRoot(): LinearLayout = rootView
}
