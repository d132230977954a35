package com.quaranix.postit.feature.settings.userprofile.intro

import account.AccountRepository
import app.settings.accountintro.AccountIntroViewModel
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.google.android.material.transition.MaterialSharedAxis
import com.quaranix.postit.common.ui.BaseFragment
import com.quaranix.postit.feature.identity.contract.IdentityAuthenticationActivityContract
import com.quaranix.postit.feature.settings.userprofile.databinding.FragmentAccountIntroBinding
import dagger.hilt.android.AndroidEntryPoint
import delegates.DialogDelegate
import dialogs.errorDialog
import flows.collectIn
import javax.inject.Inject
import ui.buildActivityResultLauncher
import ui.observeLifecycle

@AndroidEntryPoint
class AccountIntroFragment : BaseFragment() {
    @Inject
    lateinit var identityAuthContract: IdentityAuthenticationActivityContract

    // The view model is created as soon as the fragment reaches the created state
    private val viewModel: AccountIntroViewModel by viewModels<AccountIntroViewModel>().also { lazyViewModel ->
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            // Reading the lazy value here creates the view model on the first onCreate; the
            // observer removes itself first so this happens once.
            override fun onCreate(owner: LifecycleOwner) {
                lifecycle.removeObserver(this)
                lazyViewModel.value
            }
        })
    }

    private val binding by viewBinding(FragmentAccountIntroBinding::inflate)

    @Inject
    lateinit var accountRepository: AccountRepository

    private val failureDialog = DialogDelegate(
        errorDialog("dialog:signUpFailure", null, null, 14)
    ) { it.toString() }

    /**
     * The launcher is registered at construction, as activity result launchers must be before the
     * fragment is created, and forwards each result to the view model.
     */
    private val identityLauncher = buildActivityResultLauncher(::identityAuthContract) { result ->
        viewModel.onIdentityAuthResult(result)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Identity is checked through a lifecycle hook set up once in onCreate rather than on
        // every view creation.
        observeLifecycle({ viewModel.checkIdentity() }, 3)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        enterTransition = MaterialSharedAxis(MaterialSharedAxis.Z, true)
        exitTransition = MaterialSharedAxis(MaterialSharedAxis.Z, false)
        returnTransition = MaterialSharedAxis(MaterialSharedAxis.Z, false)
        binding.signUpButton.setOnClickListener { viewModel.onSignUpClicked() }
        binding.signInButton.setOnClickListener { viewModel.onSignInClicked() }
        // Every event from the view model is passed straight to the identity launcher as its
        // input, so each event starts one authentication flow.
        viewModel.events.collectIn(viewCreatedScope) { event ->
            identityLauncher.launch(event)
        }
    }
}
