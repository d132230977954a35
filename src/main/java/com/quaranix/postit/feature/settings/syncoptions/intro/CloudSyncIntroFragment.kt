package com.quaranix.postit.feature.settings.syncoptions.intro

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewModelScope
import app.identity2.Authenticated
import app.identity2.IdentityAuthContract
import app.network2.NetworkProvider
import app.ui2.viewBinding
import com.quaranix.postit.common.ui.registerContract
import com.quaranix.postit.feature.settings.syncoptions.databinding.FragmentCloudSyncAccountIntroBinding
import dagger.hilt.android.AndroidEntryPoint
import faq.FaqContract
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import settings.syncoptions.SyncOptionsViewModel
import settings.syncoptions.SyncUiState
import settings.syncoptions.linkIdentity
import sync.intro.CloudSyncAccountIntroInflater
import sync.intro.IntroActionClickListener

/**
 * The cloud-sync intro: signs up or logs in to the account, and completes once the account is
 * linked.
 */
@AndroidEntryPoint
class CloudSyncIntroFragment : Hilt_CloudSyncIntroFragment() {

  @Inject lateinit var networkProvider: NetworkProvider
  @Inject lateinit var identityAuthContract: IdentityAuthContract
  @Inject lateinit var faqContract: FaqContract

  internal val viewModel: SyncOptionsViewModel by viewModels()

  init {
    // Creates the view model as soon as the fragment is created.
    lifecycle.addObserver(
      object : DefaultLifecycleObserver {
        override fun onCreate(owner: LifecycleOwner) {
          // Removed first so this one-shot observer is never called again on later lifecycle
          // changes.
          lifecycle.removeObserver(this)
          // Touching the delegate creates the view model early so it can receive the identity
          // result below.
          viewModel
        }
      }
    )
  }

  val binding by viewBinding(CloudSyncAccountIntroInflater)

  val faqLauncher = registerContract(this::faqContract) { }

  /**
   * A completed sign-in hands its code to the view model, which links the account; otherwise both
   * buttons stop loading so the user can retry.
   */
  val identityAuthLauncher = registerContract(this::identityAuthContract) { result ->
    if (result is Authenticated) {
      viewModel.viewModelScope.launch(Dispatchers.IO) { viewModel.linkIdentity(result.authCode) }
    } else {
      binding.actionSignup.loading = false
      binding.actionLogin.loading = false
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    view.transitionName = "cloud-sync-intro"
    binding.actionFaq.setOnClickListener(IntroActionClickListener(this, 0))
    binding.actionSignup.setOnClickListener(IntroActionClickListener(this, 1))
    binding.actionLogin.setOnClickListener(IntroActionClickListener(this, 2))

    // Once the account is linked the intro completes and the settings home shows again; a failed
    // link stops both buttons loading so the user can retry.
    viewCreatedScope.launch {
      viewModel.stateFlow.collect { state ->
        if (state == SyncUiState.Linked) {
          parentFragmentManager.popBackStack()
        } else if (state is SyncUiState.Error) {
          binding.actionSignup.loading = false
          binding.actionLogin.loading = false
        }
      }
    }
  }
}
