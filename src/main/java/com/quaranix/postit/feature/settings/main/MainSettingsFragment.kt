package com.quaranix.postit.feature.settings.main

import account.AccountSettingsPresenter
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updateLayoutParams
import androidx.core.view.updatePadding
import androidx.fragment.app.viewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.viewModelScope
import appearance.AppearanceSettingsPresenter
import app.debugmenu.CaptureHintsSettingsContract
import whatsnew.ClickHandler
import com.melsanor.apputils.fragment.contract.FragmentContractListener
import com.google.android.gms.internal.measurement.h4_2
import com.google.android.material.transition.MaterialSharedAxis
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.RoundedHeaderView
import com.quaranix.postit.common.ui.WatchableTextView
import com.quaranix.postit.persistence.settings.Settings
import app.navigation.ContactContract
import contracts.CloudSyncAccountIntroContract
import contracts.FAQContract
import dagger.hilt.android.AndroidEntryPoint
import databinding.FragmentMainSettingsBinding
import app.debugmenu.DeveloperSettingsContract
import dialogs.dialogContract
import drawables.tinted
import flows.collectIn
import identitycontract.IdentityAuthenticationActivityContract
import images.ImageLoader
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import galbevel.GalbeVelFragmentFactory
import app.content.NoteColor
import app.content.Typefaces
import notifications.NotificationSettingsPresenter
import outlines.HeaderOutlineProvider
import performance.PerformanceLoggerFactory
import preferences.PreferenceItem
import preferences.PreferenceScreenBuilder
import profile.ProfileSettingsPresenter
import security.SecuritySettingsPresenter
import settingsmain.AccountState
import app.identity.AccountViewModel
import sync.SyncSettingsPresenter
import uicommon.AlertDialogParams
import uicommon.contract
import uicommon.contractForResult
import app.settings.profile.UserProfileFragmentFactory
import utils.setStartDrawable
import utils.withAlertDialog

@AndroidEntryPoint
class MainSettingsFragment : Hilt_MainSettingsFragment() {
  @Inject lateinit var accountSettingsPresenter: AccountSettingsPresenter
  @Inject lateinit var notificationSettingsPresenter: NotificationSettingsPresenter
  @Inject lateinit var appearanceSettingsPresenter: AppearanceSettingsPresenter
  @Inject lateinit var syncSettingsPresenter: SyncSettingsPresenter
  @Inject lateinit var securitySettingsPresenter: SecuritySettingsPresenter
  @Inject lateinit var profileSettingsPresenter: ProfileSettingsPresenter
  @Inject lateinit var galbeVelFragmentFactory: GalbeVelFragmentFactory
  @Inject lateinit var developerSettingsContract: DeveloperSettingsContract
  @Inject lateinit var captureHintsSettingsContract: CaptureHintsSettingsContract
  @Inject lateinit var contactContract: ContactContract
  @Inject lateinit var cloudSyncAccountIntroContract: CloudSyncAccountIntroContract
  @Inject lateinit var faqContract: FAQContract
  @Inject lateinit var userProfileFragmentFactory: UserProfileFragmentFactory

  @Inject lateinit var typefaces: Typefaces

  @Inject lateinit var identityAuthContract: IdentityAuthenticationActivityContract

  @Inject lateinit var imageLoader: ImageLoader
  @Inject lateinit var performanceLoggerFactory: PerformanceLoggerFactory

  private val binding by viewBinding(FragmentMainSettingsBinding::inflate)
  private val faqLauncher = contract(this::faqContract)

  // The view model is created as soon as the fragment is created, not on first access.
  private val viewModel: AccountViewModel by viewModels<AccountViewModel>().also { viewModelLazy ->
    lifecycle.addObserver(object : DefaultLifecycleObserver {
      override fun onCreate(owner: LifecycleOwner) {
        // The observer removes itself first so the view model is touched once, on the first
        // onCreate only.
        lifecycle.removeObserver(this)
        viewModelLazy.value
      }
    })
  }

  private val identityAuthLauncher = contractForResult(this::identityAuthContract) { result ->
    viewModel.onIdentityAuthResult(result)
  }

  private val cloudSyncIntroListener =
    FragmentContractListener(this, "cloudSyncIntro", this::cloudSyncAccountIntroContract) { result ->
      viewModel.onCloudSyncIntroResult(result)
    }

  private val sessionExpiredDialog = dialogContract("dialog:session-expired") { result ->
    viewModel.onSessionExpiredResult(result)
  }.withAlertDialog(
    AlertDialogParams().apply {
      setTitle(R.string.settings_account_expired_dialog_title)
      setMessage(R.string.settings_account_expired_dialog_message)
      setPositiveButton(R.string.settings_account_expired_dialog_relogin_button)
      setNegativeButton(R.string.settings_account_expired_dialog_logout_button)
      neutralButtonRes = R.string.settings_account_expired_dialog_offline_button
      neutralButtonText = null
    }
  )

  override fun onResume() {
    super.onResume()

    // The account is refreshed on every resume only while signed in, and is skipped if a refresh
    // is already running, so returning to the screen does not stack refresh calls.
    if (viewModel.accountState.value == AccountState.SignedIn) {
      val accountViewModel = viewModel
      if (!accountViewModel.isRefreshing) {
        // The refresh runs in the view model's scope, so it keeps going after the fragment pauses
        // and ends when the view model is cleared.
        accountViewModel.viewModelScope.launch(Dispatchers.IO) {
          accountViewModel.refreshAccount()
        }
      }
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    enterTransition = MaterialSharedAxis(MaterialSharedAxis.Z, true)

    returnTransition = MaterialSharedAxis(MaterialSharedAxis.Z, false)

    view.transitionName = "settings"

    // The listener hands the insets back unchanged, so the scroll view applies no inset padding of
    // its own; the header, logo and minimum height take the insets instead.
    binding.scrollView.setOnApplyWindowInsetsListener { _, insets -> insets }

    binding.headerView.let {
      val offsetListener: (RoundedHeaderView) -> Unit = { binding.contentView.invalidateOutline() }
      it.offsetListener = offsetListener
      // Calling the listener once straight away sets the content outline before the header first
      // reports an offset.
      offsetListener(it)
    }

    binding.contentView.outlineProvider = HeaderOutlineProvider(this)

    val logoView: View = binding.logoView
    val lifecycle = viewLifecycleOwner.lifecycle
    logoView.setOnClickListener(
      ClickHandler(lifecycle, Lifecycle.State.STARTED) { viewModel.onLogoClicked(logoView.context) }
    )

    ViewCompat.setOnApplyWindowInsetsListener(binding.logoView) { v, insets ->
      v.updatePadding(top = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top)
      insets
    }

    // This is the height from the layout before any insets; each inset pass adds the status bar
    // height to it rather than to the value from the last pass.
    val height = binding.headerView.layoutParams.height

    // A negative height is a special layout value such as wrap_content, and adding an inset to it
    // would give a meaningless height.
    require(height >= 0) { "Header must not have wrap_content height" }

    val headerView = binding.headerView
    val initialPadding = h4_2.F(headerView)

    // For example, a 200px header with a 24px top inset becomes 224px tall, and its top padding
    // grows by 24px so the content stays below the status bar.
    ViewCompat.setOnApplyWindowInsetsListener(headerView) { _, insets ->
      val top = insets.getInsets(WindowInsetsCompat.Type.systemBars()).top
      headerView.updateLayoutParams { this.height = height + top }
      headerView.updatePadding(top = initialPadding.top + top)
      insets
    }

    // The minimum height is read once, so repeated inset passes add the bottom inset to the layout
    // value instead of adding it again and again.
    val minimumHeight = binding.scrollView.minimumHeight

    ViewCompat.setOnApplyWindowInsetsListener(binding.scrollView) { scrollView, insets ->
      scrollView.minimumHeight = minimumHeight + insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
      insets
    }

    viewModel.settings.collectIn(viewCreatedScope) { updatePreferences(it) }

    // The session-expired dialog is shown whenever the state emits Expired, and its result goes
    // back to the view model.
    viewModel.accountState.collectIn(viewCreatedScope) { state ->
      if (state == AccountState.Expired) {
        sessionExpiredDialog.show()
      }
    }
  }

  /**
   * Sections are added in this order; the boolean passed after each section differs only for the
   * account section, which gets false.
   */
  override fun PreferenceScreenBuilder.buildPreferences(settings: Settings) {
    item({ profileSettingsPresenter.buildSection(it) }, true)
    item({ accountSettingsPresenter.buildSection(it, settings) }, false)
    item({ notificationSettingsPresenter.buildSection(it, settings) }, true)
    item({ appearanceSettingsPresenter.buildSection(it, settings) }, true)
    item({ syncSettingsPresenter.buildSection(it) }, true)
    item({ securitySettingsPresenter.buildSection(it) }, true)

    // Developer settings appear only when the settings carry a debug value.
    if (settings.debug != null) {
      item({ developerSettingsContract.buildSection(it) }, true)
    }
  }

  companion object {
    // Shows the note color as a tinted drawable next to the item's value text.
    @JvmStatic
    fun applyColorDrawable(item: PreferenceItem, drawable: Drawable) {
      val valueView = item.binding.summary.textView as WatchableTextView
      val context = valueView.context
      val resources = context.resources

      // The 4dp gap between the drawable and the text is turned into pixels for the screen
      // density.
      valueView.compoundDrawablePadding =
        TypedValue.applyDimension(
          TypedValue.COMPLEX_UNIT_DIP,
          4.0F,
          resources.displayMetrics
        ).toInt()

      // This requires the item's value to be a NoteColor; any other value type throws at this
      // cast. MULTIPLY tints the drawable with the note color while keeping its shading.
      valueView.setStartDrawable(
        drawable.tinted(
          (item.value as NoteColor).color,
          PorterDuff.Mode.MULTIPLY
        )
      )
    }
  }
}
