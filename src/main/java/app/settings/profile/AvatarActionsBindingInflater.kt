/*
 * Builds the avatar actions dialog's view binding by hand. It inflates the layout and attaches it
 * only when asked, then looks up the three required text views in a fixed order. It either wraps
 * them with the root or throws, naming the first view it could not find.
 */
package app.settings.profile

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBindings
import com.quaranix.postit.R
import databinding.DialogAvatarActionsBinding

internal object AvatarActionsBindingInflater : (LayoutInflater, ViewGroup?, Boolean) -> DialogAvatarActionsBinding {
    override fun invoke(inflater: LayoutInflater, container: ViewGroup?, attachToParent: Boolean): DialogAvatarActionsBinding {
        // Inflating with attach set to false returns the layout root itself rather than the
        // container, so the root can be cast and bound. Attaching happens separately below.
        val root = inflater.inflate(R.layout.dialog_avatar_actions, container, false)
        if (attachToParent) {
            // If the container is null while attachToParent is true, this throws a
            // NullPointerException.
            container!!.addView(root)
        }
        // Holds the id of the first child view that could not be found.
        var missingId = R.id.action_gallery
        val actionGallery = ViewBindings.findChildViewById<TextView>(root, R.id.action_gallery)
        if (actionGallery != null) {
            missingId = R.id.action_photo
            val actionPhoto = ViewBindings.findChildViewById<TextView>(root, R.id.action_photo)
            if (actionPhoto != null) {
                missingId = R.id.action_remove
                val actionRemove = ViewBindings.findChildViewById<TextView>(root, R.id.action_remove)
                if (actionRemove != null) {
                    return DialogAvatarActionsBinding(root as LinearLayout, actionGallery, actionPhoto, actionRemove)
                }
            }
        }
        val resourceName = root.resources.getResourceName(missingId)
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }
}
