package app.settings.accountintro

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.ScrollView
import androidx.viewbinding.ViewBindings.findChildViewById
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.progressbutton.ProgressButton
import com.quaranix.postit.feature.settings.userprofile.databinding.FragmentAccountIntroBinding

/**
 * Hand-written binding inflater for the account intro layout, in the shape of a binding's inflate.
 */
internal class FragmentAccountIntroBindingInflater :
    (LayoutInflater, ViewGroup?, Boolean) -> FragmentAccountIntroBinding {

    override fun invoke(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        attachToParent: Boolean
    ): FragmentAccountIntroBinding {
        // Inflated without attaching; the view is added to the parent only when attachToParent is true, and parent
        // must then be non-null.
        val view = inflater.inflate(R.layout.fragment_account_intro, parent, false)
        if (attachToParent) {
            parent!!.addView(view)
        }
        // id keeps the ID of the view being looked up, so a failure names the first missing view.
        var id = R.id.continue_button
        val continueButton = findChildViewById<ProgressButton>(view, R.id.continue_button)
        if (continueButton != null) {
            id = R.id.skip_button
            val skipButton = findChildViewById<Button>(view, R.id.skip_button)
            if (skipButton != null) {
                return FragmentAccountIntroBinding(
                    view as ScrollView,
                    continueButton,
                    skipButton
                )
            }
        }
        val resourceName = view.resources.getResourceName(id)
        // Thrown when the continue or skip button is absent, e.g. when the layout and this code
        // disagree.
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    companion object {
        val INFLATOR = FragmentAccountIntroBindingInflater()
    }
}
