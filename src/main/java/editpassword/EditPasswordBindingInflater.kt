/*
 * Inflates the edit-password layout and binds its children into a FragmentEditPasswordBinding,
 * failing fast if any expected child is absent. Views are looked up one at a time in a fixed
 * order, and a shared id variable tracks the current lookup. The first miss leaves the labelled
 * block with that id still set, and the thrown error reports it. The app bar, rules title and
 * title must exist, but they are not passed into the binding.
 */
package editpassword

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.progressbutton.ProgressButton
import com.quaranix.postit.feature.settings.userprofile.databinding.FragmentEditPasswordBinding

/**
 * Has the (inflater, parent, attach) function shape, so this object can be passed wherever a plain
 * function value of that type is expected.
 */
object EditPasswordBindingInflater : (LayoutInflater, ViewGroup?, Boolean) -> FragmentEditPasswordBinding {
    override fun invoke(
        inflater: LayoutInflater,
        parent: ViewGroup?,
        attachToParent: Boolean
    ): FragmentEditPasswordBinding {
        // Inflating with attach set to false returns the layout's own root rather than the parent,
        // and the ConstraintLayout cast below relies on that. Attaching is done separately
        // afterwards.
        val view = inflater.inflate(R.layout.fragment_edit_password, parent, false)
        if (attachToParent) {
            // When attachToParent is true, parent must not be null; a null parent makes the !!
            // throw before any view is looked up.
            parent!!.addView(view)
        }
        // Holds the id of the view being looked up, reported if it is missing.
        var id = R.id.app_bar
        // return@missing jumps past this block with id still holding the failed lookup. Only when
        // every lookup succeeds does the code reach the return below, which leaves invoke itself.
        run missing@{
            ViewBindings.findChildViewById<AppBarLayout>(view, id) ?: return@missing
            id = R.id.confirm_password_edit
            val confirmPasswordEdit =
                ViewBindings.findChildViewById<TextInputEditText>(view, id) ?: return@missing
            id = R.id.confirm_password_edit_layout
            val confirmPasswordEditLayout =
                ViewBindings.findChildViewById<TextInputLayout>(view, id) ?: return@missing
            // The layout root must be a ConstraintLayout; any other root type throws
            // ClassCastException here instead of the missing-view error.
            val root = view as ConstraintLayout
            id = R.id.current_password_edit
            val currentPasswordEdit =
                ViewBindings.findChildViewById<TextInputEditText>(view, id) ?: return@missing
            id = R.id.current_password_edit_layout
            val currentPasswordEditLayout =
                ViewBindings.findChildViewById<TextInputLayout>(view, id) ?: return@missing
            id = R.id.need_help_button
            val needHelpButton = ViewBindings.findChildViewById<Button>(view, id) ?: return@missing
            id = R.id.new_password_edit
            val newPasswordEdit =
                ViewBindings.findChildViewById<TextInputEditText>(view, id) ?: return@missing
            id = R.id.new_password_edit_layout
            val newPasswordEditLayout =
                ViewBindings.findChildViewById<TextInputLayout>(view, id) ?: return@missing
            id = R.id.password_rules_requirement1
            val passwordRulesRequirement1 =
                ViewBindings.findChildViewById<TextView>(view, id) ?: return@missing
            id = R.id.password_rules_requirement1_2
            val passwordRulesRequirement12 =
                ViewBindings.findChildViewById<TextView>(view, id) ?: return@missing
            id = R.id.password_rules_requirement2
            val passwordRulesRequirement2 =
                ViewBindings.findChildViewById<TextView>(view, id) ?: return@missing
            id = R.id.password_rules_requirement3
            val passwordRulesRequirement3 =
                ViewBindings.findChildViewById<TextView>(view, id) ?: return@missing
            id = R.id.password_rules_requirement4
            val passwordRulesRequirement4 =
                ViewBindings.findChildViewById<TextView>(view, id) ?: return@missing
            id = R.id.password_rules_requirement5
            val passwordRulesRequirement5 =
                ViewBindings.findChildViewById<TextView>(view, id) ?: return@missing
            id = R.id.password_rules_title
            // The result is discarded: the rules title, like the app bar and title, must exist but
            // is not kept in the binding.
            ViewBindings.findChildViewById<TextView>(view, id) ?: return@missing
            id = R.id.save_button
            val saveButton = ViewBindings.findChildViewById<ProgressButton>(view, id) ?: return@missing
            id = R.id.title
            ViewBindings.findChildViewById<TextView>(view, id) ?: return@missing
            id = R.id.toolbar
            val toolbar = ViewBindings.findChildViewById<MaterialToolbar>(view, id) ?: return@missing
            // Arguments must follow the binding constructor's order. Several share a type
            // (TextInputEditText, TextView), so a swap would still compile and bind the wrong
            // views.
            return FragmentEditPasswordBinding(
                root,
                confirmPasswordEdit,
                confirmPasswordEditLayout,
                currentPasswordEdit,
                currentPasswordEditLayout,
                needHelpButton,
                newPasswordEdit,
                newPasswordEditLayout,
                passwordRulesRequirement1,
                passwordRulesRequirement12,
                passwordRulesRequirement2,
                passwordRulesRequirement3,
                passwordRulesRequirement4,
                passwordRulesRequirement5,
                saveButton,
                toolbar
            )
        }
        // Reached only after a failed lookup. getResourceName turns the id into its
        // package:type/entry name, so the message says which view is missing.
        val name = view.resources.getResourceName(id)
        throw NullPointerException("Missing required view with ID: $name")
    }
}
