package com.quaranix.postit.feature.settings.userprofile.editpassword

import android.os.Bundle
import android.text.InputFilter
import android.view.View
import androidx.core.widget.doAfterTextChanged
import androidx.fragment.app.viewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.navigation.fragment.findNavController
import com.google.android.gms.internal.measurement.applyInsets
import com.google.android.material.transition.Hold
import com.google.android.material.transition.MaterialSharedAxis
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.BaseFragment
import com.quaranix.postit.common.ui.contracts.FAQContract
import com.quaranix.postit.feature.settings.userprofile.databinding.FragmentEditPasswordBinding
import dagger.hilt.android.AndroidEntryPoint
import delegates.DialogDelegate
import dialogs.errorDialog
import dialogs.messageDialog
import editpassword.EditPasswordViewModel
import editpassword.PasswordInputFilter
import flows.collectIn
import javax.inject.Inject
import navigation.setUpNavigation
import ui.contractLauncher

@AndroidEntryPoint
class EditPasswordFragment : BaseFragment() {
    @Inject
    lateinit var faqContract: FAQContract

    private val binding by viewBinding(FragmentEditPasswordBinding::inflate)

    // The view model is created as soon as the fragment reaches the created state
    private val viewModel: EditPasswordViewModel by viewModels<EditPasswordViewModel>().also { lazyViewModel ->
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            // Reading the lazy value here forces the view model into existence on the first
            // onCreate, before any view exists; the observer removes itself first so this runs
            // once per fragment instance.
            override fun onCreate(owner: LifecycleOwner) {
                lifecycle.removeObserver(this)
                lazyViewModel.value
            }
        })
    }

    private val faqLauncher = contractLauncher(::faqContract)

    /**
     * The retry action calls updatePassword again, the same call the save button makes.
     */
    private val failureDialog = DialogDelegate(
        errorDialog("dialog:profilePasswordUpdateFailure", null, { viewModel.updatePassword() }, 6)
    ) { it.toString() }

    /**
     * Dismissing this dialog leaves the screen by navigating up.
     */
    private val updatedDialog = messageDialog(
        "dialog:profilePasswordUpdated",
        R.string.user_profile_password_updated_dialog_message,
        { findNavController().navigateUp() },
        24
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Hold keeps this screen in place while the next screen animates over it.
        exitTransition = Hold()
        enterTransition = MaterialSharedAxis(MaterialSharedAxis.Z, true)
        returnTransition = MaterialSharedAxis(MaterialSharedAxis.Z, false)
        binding.toolbar.setUpNavigation()
        binding.toolbar.applyInsets(191, false)
        // Text is restored from the view model so a recreated view shows what was typed; the first
        // two fall back to an empty string when the value is null.
        binding.currentPasswordInput.setText(viewModel.currentPassword.value ?: "")
        binding.newPasswordInput.setText(viewModel.newPassword.value ?: "")
        binding.confirmPasswordInput.setText(viewModel.confirmPassword.value)
        // Starts disabled and is only enabled by the state collector below, so the button is never
        // clickable before the first state arrives.
        binding.saveButton.isEnabled = false
        // Each field caps input at 100 characters and also passes it through PasswordInputFilter;
        // the filters are set after setText, so restored text is not filtered again.
        binding.currentPasswordInput.filters = arrayOf(InputFilter.LengthFilter(100),
            PasswordInputFilter()
        )
        binding.newPasswordInput.filters = arrayOf(InputFilter.LengthFilter(100),
            PasswordInputFilter()
        )
        binding.confirmPasswordInput.filters = arrayOf(InputFilter.LengthFilter(100),
            PasswordInputFilter()
        )
        // A null Editable is reported as an empty string, so the view model never receives null.
        binding.currentPasswordInput.doAfterTextChanged {
            viewModel.onCurrentPasswordChanged(it?.toString().orEmpty())
        }
        binding.currentPasswordInput.setOnFocusChangeListener { _, hasFocus ->
            viewModel.onCurrentPasswordFocusChanged(hasFocus)
        }
        binding.newPasswordInput.doAfterTextChanged {
            viewModel.onNewPasswordChanged(it?.toString().orEmpty())
        }
        binding.newPasswordInput.setOnFocusChangeListener { _, hasFocus ->
            viewModel.onNewPasswordFocusChanged(hasFocus)
        }
        binding.confirmPasswordInput.doAfterTextChanged {
            viewModel.onConfirmPasswordChanged(it?.toString().orEmpty())
        }
        binding.confirmPasswordInput.setOnFocusChangeListener { _, hasFocus ->
            viewModel.onConfirmPasswordFocusChanged(hasFocus)
        }
        binding.saveButton.setOnClickListener {
            viewModel.updatePassword()
        }
        binding.helpButton.setOnClickListener {
            faqLauncher.launch(Unit)
        }
        // Collection is tied to viewCreatedScope, so updates stop with the view and never touch a
        // destroyed binding.
        viewModel.state.collectIn(viewCreatedScope) { state ->
            binding.saveButton.isEnabled = state.isSaveEnabled
        }
    }
}
