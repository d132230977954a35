/*
 * Shows the password change form and reacts to its view model. Each of the three password fields
 * gets a length cap, a text watcher and a focus listener tagged with the field's index. One
 * coroutine collects submitStatus for as long as the view exists. A form state redraws the rule
 * checklist and field errors, a submit error opens the failure dialog, and Submitted goes to
 * EditPasswordHandler.
 */
package com.quaranix.postit.feature.settings.userprofile.editpassword

import android.os.Bundle
import android.text.InputFilter
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.fragment.contract.registerFragmentContract
import app.library.DialogFragmentFactory
import app.ui2.ActionResult
import app.ui2.viewBinding
import com.google.android.material.transition.MaterialSharedAxis
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.AlertDialogFragment
import com.quaranix.postit.common.ui.registerContract
import dagger.hilt.android.AndroidEntryPoint
import editpassword.EditPasswordBindingInflater
import editpassword.EditPasswordHandler
import editpassword.EditPasswordViewModel
import editpassword.PasswordFocusListener
import editpassword.PasswordFormState
import editpassword.PasswordTextWatcher
import editpassword.PasswordValidationError
import editpassword.SubmitClickListener
import editpassword.SubmitError
import editpassword.SubmitState
import faq.FaqContract
import javax.inject.Inject
import kotlinx.coroutines.launch

/**
 * Changes the account's password: the current one and the new one twice, checked against the
 * password rules; once changed, the user is signed out and the screen closes.
 */
@AndroidEntryPoint
class EditPasswordFragment : Hilt_EditPasswordFragment() {
    @Inject
    lateinit var faqContract: FaqContract

    val binding by viewBinding(EditPasswordBindingInflater)

    // The view model is created as soon as the fragment reaches the created state
    val viewModel: EditPasswordViewModel by viewModels<EditPasswordViewModel>().also { lazyViewModel ->
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                // Removing itself before touching the lazy value makes the forced creation run
                // only once.
                lifecycle.removeObserver(this)
                lazyViewModel.value
            }
        })
    }

    /**
     * The property reference is passed instead of its value because the lateinit field is still
     * unset while the fragment is being constructed, so reading it here would throw.
     */
    val faqLauncher = registerContract(this::faqContract) { }

    /** Why the server refused the change (DialogFragmentFactory mode 20). */
    private val failureDialog = registerFragmentContract<ActionResult?>(
        this, "dialog:profilePasswordUpdateFailure", { DialogFragmentFactory(AlertDialogFragment, 20) },
        "dialog:profilePasswordUpdateFailure", ::getChildFragmentManager,
    ) { }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        enterTransition = MaterialSharedAxis(MaterialSharedAxis.Z, true)
        returnTransition = MaterialSharedAxis(MaterialSharedAxis.Z, false)
        binding.toolbar.setNavigationOnClickListener { parentFragmentManager.popBackStack() }
        // The list order sets the index passed to the listeners as kind: 0 is the current
        // password, 1 the new one and 2 the confirmation, so reordering changes which field each
        // listener handles.
        val fields = listOf(binding.currentPasswordEdit, binding.newPasswordEdit, binding.confirmPasswordEdit)
        fields.forEachIndexed { kind, field ->
            field.filters = arrayOf(InputFilter.LengthFilter(100))
            field.addTextChangedListener(PasswordTextWatcher(this, kind))
            field.onFocusChangeListener = PasswordFocusListener(this, kind)
        }
        // The button stays disabled until a PasswordFormState arrives with canSubmit set.
        binding.saveButton.isEnabled = false
        // One listener class serves both buttons: 0 for save, 1 for need help.
        binding.saveButton.setOnClickListener(SubmitClickListener(this, 0))
        binding.needHelpButton.setOnClickListener(SubmitClickListener(this, 1))

        viewCreatedScope.launch {
            // The spinner shows only while Submitting, so any other state, including an error,
            // stops it before the when branch runs.
            viewModel.submitStatus.collect { state ->
                binding.saveButton.loading = state == SubmitState.Submitting
                when (state) {
                    is PasswordFormState -> showForm(state)
                    is SubmitError -> failureDialog.launch(state.error)
                    SubmitState.Submitted -> EditPasswordHandler(this@EditPasswordFragment, 1)(state)
                }
            }
        }
    }

    /** Marks each password rule as met or not and says what keeps the form from being right. */
    private fun showForm(state: PasswordFormState) {
        binding.saveButton.isEnabled = state.canSubmit
        val rules = mapOf(
            binding.passwordRulesRequirement1 to PasswordValidationError.PASSWORDS_TOO_SHORT,
            binding.passwordRulesRequirement2 to PasswordValidationError.PASSWORDS_NO_LOWER_CASE,
            binding.passwordRulesRequirement3 to PasswordValidationError.PASSWORDS_NO_UPPER_CASE,
            binding.passwordRulesRequirement4 to PasswordValidationError.PASSWORDS_NO_NUMBER,
            binding.passwordRulesRequirement5 to PasswordValidationError.PASSWORDS_NO_SPECIAL_CHAR,
        )
        // A rule lights up only when its error is absent. For example, errors holding just
        // PASSWORDS_NO_NUMBER leave requirement 4 off and the other four on.
        rules.forEach { (rule, error) -> rule.isActivated = error !in state.errors }
        // Setting the error to null clears any earlier message once the condition no longer holds.
        binding.currentPasswordEditLayout.error = if (PasswordValidationError.EMPTY_CURRENT_PASSWORD in state.errors) {
            getString(R.string.user_profile_current_password_empty_error)
        } else null
        binding.confirmPasswordEditLayout.error = if (PasswordValidationError.PASSWORDS_DO_NOT_MATCH in state.errors) {
            getString(R.string.user_profile_passwords_do_not_match_error)
        } else null
    }
}
