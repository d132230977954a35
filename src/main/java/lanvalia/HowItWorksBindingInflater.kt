/*
 * Inflates the how-it-works settings row. It is inflated unattached and added to the parent only
 * on request. The summary TextView is found under the platform android.R.id.summary id, and a
 * missing one is reported as NullPointerException.
 */
package lanvalia

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewbinding.ViewBindings.findChildViewById
import lanvalia.databinding.ItemSettingsHowItWorksBinding

object HowItWorksBindingInflater : (
    LayoutInflater, ViewGroup?, Boolean
) -> ItemSettingsHowItWorksBinding {
    override fun invoke(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        attachToParent: Boolean
    ): ItemSettingsHowItWorksBinding {
        val root = inflater.inflate(com.quaranix.postit.R.layout.item_settings_how_it_works, parent, false)
        if (attachToParent) {
            parent!!.addView(root)
        }
        val summary = findChildViewById<TextView>(root, android.R.id.summary)
            ?: throw NullPointerException("Missing required view with ID: " + root.resources.getResourceName(android.R.id.summary))

        // The root must be a LinearLayout, or the cast throws.
        return ItemSettingsHowItWorksBinding(root as LinearLayout, summary)
    }
}
