package app.settings.accountintro

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.ScrollView
import app.util.findChildViewById
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.progressbutton.ProgressButton
import com.quaranix.postit.feature.settings.userprofile.databinding.FragmentAccountIntroBinding
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Hand-written binding inflater for the account intro layout, exposed as a function reference.
 */
internal class FragmentAccountIntroBindingInflater(
    p0: Int,
    p1: Class<*>,
    p2: String,
    p3: String,
    p4: Int
) :
    FunctionReferenceImpl(p0, p1, p2, p3, p4),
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
        val button = findChildViewById(view, R.id.continue_button) as ProgressButton?
        if (button != null) {
            i = R.id.skip_button
            val button1 = findChildViewById(view, R.id.skip_button) as Button?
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
        /**
         * Arity 3 matches the inflater, parent and attach arguments of invoke.
         */
        val INFLATOR = FragmentAccountIntroBindingInflater(
            3,
            FragmentAccountIntroBinding::class.java,
            "inflate",
            "inflate(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Z)Lcom/quaranix/postit/feature/settings/userprofile/databinding/FragmentAccountIntroBinding;",
            0
        )
    }
}
