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
        p1: LayoutInflater,
        p2: ViewGroup?,
        p3: Boolean
    ): FragmentAccountIntroBinding {
        // Inflated without attaching; the view is added to the parent only when p3 is true, and p2
        // must then be non-null.
        val view = p1.inflate(R.layout.fragment_account_intro, p2, false)
        if (p3) {
            p2!!.addView(view)
        }
        // i keeps the ID of the view being looked up, so a failure names the first missing view.
        var i = R.id.continue_button
        val button = findChildViewById<ProgressButton>(view, R.id.continue_button)
        if (button != null) {
            i = R.id.skip_button
            val button1 = findChildViewById<Button>(view, R.id.skip_button)
            if (button1 != null) {
                return FragmentAccountIntroBinding(
                    view as ScrollView,
                    button,
                    button1
                )
            }
        }
        val resourceName = view.resources.getResourceName(i)
        // Thrown when the continue or skip button is absent, e.g. when the layout and this code
        // disagree.
        throw NullPointerException("Missing required view with ID: " + resourceName)
    }

    companion object {
        val INFLATOR = FragmentAccountIntroBindingInflater()
    }
}
