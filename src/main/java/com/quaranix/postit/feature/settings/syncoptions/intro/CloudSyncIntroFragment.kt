package com.quaranix.postit.feature.settings.syncoptions.intro

import android.graphics.Paint
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.google.android.gms.internal.measurement.h4_2
import com.google.android.material.transition.Hold
import com.google.android.material.transition.MaterialContainerTransform
import com.quaranix.postit.common.ui.contracts.FAQContract
import com.quaranix.postit.feature.identity.contract.IdentityAuthenticationActivityContract
import com.quaranix.postit.feature.settings.syncoptions.databinding.FragmentCloudSyncAccountIntroBinding
import dagger.hilt.android.AndroidEntryPoint
import dialogkit.dialog
import dialogs.ConfiguredDialog
import flowkit.submitItems
import fragmentkit.registerContract
import fragmentkit.registerContractForResult
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import notes.NotesRepository
import settings.syncoptions.SyncOptionsViewModel
import toolbarkit.applyStatusBarMargin

@AndroidEntryPoint
class CloudSyncIntroFragment : Hilt_CloudSyncIntroFragment() {

  @Inject lateinit var accountManager: NotesRepository
  @Inject lateinit var identityAuthContract: IdentityAuthenticationActivityContract
  @Inject lateinit var faqContract: FAQContract

  /**
   * Registered at construction because activity-result launchers must exist before the fragment
   * reaches STARTED.
   */
  private val faqLauncher = registerContract(::faqContract)

  private val viewModel: SyncOptionsViewModel by viewModels()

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

  private val binding by fragmentViewBinding(FragmentCloudSyncAccountIntroBinding::bind)
  private val signUpFailureDialog =
    ConfiguredDialog(dialog(DIALOG_TAG_SIGN_UP_FAIL)) { it.positiveButton(android.R.string.ok) }
  /**
   * The result is forwarded to the view model, which must already exist when it arrives after
   * recreation.
   */
  private val identityAuthLauncher =
    registerContractForResult(::identityAuthContract) { result -> viewModel.onIdentityResult(result) }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    view.transitionName = "cloud-sync-intro"
    exitTransition = Hold()
    sharedElementEnterTransition = MaterialContainerTransform()
    // The enter transition waits at most 500 ms; the first state emission below may start it
    // sooner.
    postponeEnterTransition(500, TimeUnit.MILLISECONDS)

    val toolbar = binding.toolbar
    toolbar.applyStatusBarMargin()
    h4_2.b0(toolbar, 191, false)

    // Adds the underline bit while keeping the other paint flags already set.
    binding.navigateToLoginButton.paintFlags =
      binding.navigateToLoginButton.paintFlags or Paint.UNDERLINE_TEXT_FLAG
    binding.navigateToLoginButton.setOnClickListener { identityAuthContract.launchLogIn() }
    binding.navigateToFaq.setOnClickListener {
      viewModel.track(UserActions.OpenSyncFaq)
      faqContract.launch()
    }
    binding.enableCloudSyncButton.setOnClickListener {
      // Tracked before launching so the event is recorded even if the sign-up screen never
      // returns.
      viewModel.track(UserActions.StartSignUpFlow)
      identityAuthContract.launchSignUp()
    }

    // Each emitted state starts the postponed transition; calls after the first have no further
    // effect.
    viewModel.stateFlow.submitItems(viewCreatedScope) { startPostponedEnterTransition() }
  }

  companion object {
    private const val DIALOG_TAG_SIGN_UP_FAIL = "dialog:signUpFailure"
  }
}
