package com.quaranix.postit.feature.settings.userprofile.intro

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewModelScope
import app.identity2.Authenticated
import app.identity2.IdentityAuthContract
import app.navigation.FlowResult
import app.network2.NetworkProvider
import app.settings.accountintro.AccountIntroClickListener
import app.settings.accountintro.AccountIntroViewModel
import app.settings.accountintro.CameraEvent
import app.settings.accountintro.ContentUuid
import app.settings.accountintro.FragmentAccountIntroBindingInflater
import app.settings.accountintro.identitySubmitCoroutine
import app.ui2.viewBinding
import app.util.setFragmentResult
import com.google.android.material.transition.MaterialSharedAxis
import com.quaranix.postit.common.ui.registerContract
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The account intro popup the library shows: sign up for the account or skip; once signed in, the
 * popup completes and the boards sync.
 */
@AndroidEntryPoint
class AccountIntroFragment : Hilt_AccountIntroFragment() {
    @Inject
    lateinit var identityAuthContract: IdentityAuthContract

    @Inject
    lateinit var networkProvider: NetworkProvider

    // The view model is created as soon as the fragment reaches the created state
    internal val viewModel = viewModels<AccountIntroViewModel>().also { lazyViewModel ->
        lifecycle.addObserver(object : DefaultLifecycleObserver {
            override fun onCreate(owner: LifecycleOwner) {
                lifecycle.removeObserver(this)
                lazyViewModel.value
            }
        })
    }

    internal val binding by viewBinding(FragmentAccountIntroBindingInflater.INFLATOR)

    /** A completed sign-up hands its code to the view model, which trades it for the account. */
    val identityLauncher = registerContract(this::identityAuthContract) { result ->
        if (result is Authenticated) {
            // The button spins while the code is traded for the account.
            binding.continueButton.loading = true
            viewModel.value.viewModelScope.launch(Dispatchers.IO) { identitySubmitCoroutine(viewModel.value, result.authCode) }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        enterTransition = MaterialSharedAxis(MaterialSharedAxis.Z, true)
        returnTransition = MaterialSharedAxis(MaterialSharedAxis.Z, false)
        binding.skipButton.setOnClickListener(AccountIntroClickListener(this, 0))
        binding.continueButton.setOnClickListener(AccountIntroClickListener(this, 1))
        viewCreatedScope.launch {
            viewModel.value.state.collect { state ->
                if (state == ContentUuid.LoggedIn) {
                    setFragmentResult(FlowResult.COMPLETE)
                    parentFragmentManager.popBackStack()
                } else if (state is CameraEvent) {
                    binding.continueButton.loading = false
                }
            }
        }
    }
}
