/*
 * Carries typed references to the password screen's views. Each of the current, new and confirm
 * fields comes as an edit text paired with its input layout, alongside the six requirement text
 * views, the help and save buttons and the toolbar. It only stores what the constructor is given,
 * so every view must already be found; getRoot returns the constraint layout root.
 */
package com.quaranix.postit.feature.settings.userprofile.databinding

import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBinding
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.quaranix.postit.common.ui.progressbutton.ProgressButton

/** The password screen's views (fragment_edit_password), as editpassword.EditPasswordBindingInflater finds them. */
class FragmentEditPasswordBinding(
    private val rootView: ConstraintLayout,
    val confirmPasswordEdit: TextInputEditText,
    val confirmPasswordEditLayout: TextInputLayout,
    val currentPasswordEdit: TextInputEditText,
    val currentPasswordEditLayout: TextInputLayout,
    val needHelpButton: Button,
    val newPasswordEdit: TextInputEditText,
    val newPasswordEditLayout: TextInputLayout,
    val passwordRulesRequirement1: TextView,
    val passwordRulesRequirement12: TextView,
    val passwordRulesRequirement2: TextView,
    val passwordRulesRequirement3: TextView,
    val passwordRulesRequirement4: TextView,
    val passwordRulesRequirement5: TextView,
    val saveButton: ProgressButton,
    val toolbar: MaterialToolbar,
) : ViewBinding {
    override fun getRoot(): ConstraintLayout = rootView
}
