package com.quaranix.postit.feature.settings.main

import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.content.NoteColor
import app.content.Typefaces
import app.debugmenu.CaptureHintsSettingsContract
import app.debugmenu.DeveloperSettingsContract
import app.fragment.FragmentFactory
import app.fragment.contract.registerFragmentContract
import app.identity.AccountViewModel
import app.identity.launchUserDataRefresh
import app.identity2.Authenticated
import app.identity.MainSettingsHandler
import app.identity.SettingsCategoryBuilder
import app.identity2.IdentityAuthContract
import app.navigation.ContactContract
import app.settings.about.AboutSettingsScreen
import app.settings.camera.CameraOptionsFragmentAdapter
import app.settings.preference.PreferenceSectionView
import app.settings.preference.SingleChoicePreference
import app.settings.theme.ThemeSettingsNavigator
import app.ui2.ActionResult
import app.ui2.ImageTextConfig
import app.ui.util.BooleanStrings.Companion.setStartDrawable
import app.whatsnew.WhatsNewScreen
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.AlertDialogFragment
import com.quaranix.postit.common.ui.WatchableTextView
import com.quaranix.postit.common.ui.registerContract
import com.quaranix.postit.persistence.settings.Settings
import dagger.hilt.android.AndroidEntryPoint
import environment.AppEnvironment
import faq.FaqContract
import javax.inject.Inject
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import lanvalia.LanvaLiaFragmentFactory
import layouts.TitleBinding
import settings.syncoptions.SyncOptionsFragmentFactory
import sync.intro.CloudSyncIntroFragmentFactory

/**
 * The settings home: its sections are built by [MainSettingsHandler] and [SettingsCategoryBuilder]
 * from the screens and contracts injected here.
 */
@AndroidEntryPoint
class MainSettingsFragment : Hilt_MainSettingsFragment() {
  @Inject lateinit var syncOptionsFragmentFactory: SyncOptionsFragmentFactory
  @Inject lateinit var cloudSyncIntroFragmentFactory: CloudSyncIntroFragmentFactory
  // The profile and linked-services screens' factories are held by the interface they implement.
  @Inject lateinit var userProfileFragmentFactory: FragmentFactory<Nothing?, *>
  @Inject lateinit var cameraOptionsFragmentAdapter: CameraOptionsFragmentAdapter
  @Inject lateinit var lanvaLiaFragmentFactory: LanvaLiaFragmentFactory
  @Inject lateinit var themeSettingsNavigator: ThemeSettingsNavigator
  @Inject lateinit var galbeVelFragmentFactory: FragmentFactory<Nothing?, *>
  @Inject internal lateinit var aboutSettingsScreen: AboutSettingsScreen
  @Inject lateinit var whatsNewScreen: WhatsNewScreen
  @Inject lateinit var faqContract: FaqContract
  @Inject lateinit var developerSettingsContract: DeveloperSettingsContract
  @Inject lateinit var captureHintsSettingsContract: CaptureHintsSettingsContract
  @Inject lateinit var contactContract: ContactContract

  @Inject lateinit var typefaces: Typefaces

  @Inject lateinit var identityAuthContract: IdentityAuthContract

  @Inject lateinit var imageLoader: coil.ImageLoader

  @Inject lateinit var appEnvironment: AppEnvironment

  val faqLauncher = registerContract(this::faqContract) { }

  // A completed sign-in hands its code to the view model, which trades it for the account.
  val identityAuthLauncher = registerContract(this::identityAuthContract) { result ->
    if (result is Authenticated) viewModel.signIn(result.authCode)
  }

  // The session-expired dialog: sign in again, sign out or stay offline.
  private val sessionExpiredDialog = object : FragmentFactory<Nothing?, ActionResult?> {
    override fun createFragment(input: Nothing?): Fragment = AlertDialogFragment.createFragment(
      ImageTextConfig().apply {
        setStartTextRes(R.string.settings_account_expired_dialog_title)
        setEndTextRes(R.string.settings_account_expired_dialog_message)
        topTextResId = R.string.settings_account_expired_dialog_relogin_button
        bottomTextResId = R.string.settings_account_expired_dialog_logout_button
        trailingTextResId = R.string.settings_account_expired_dialog_offline_button
      }
    )

    override fun parseResult(bundle: Bundle): ActionResult? = AlertDialogFragment.parseResult(bundle)
  }

  // Opens the session-expired dialog; its answer goes to MainSettingsHandler branch 13.
  val resultLauncher = registerFragmentContract<ActionResult>(
    this, "dialog:session-expired", { sessionExpiredDialog }, "dialog:session-expired", ::getChildFragmentManager,
  ) { MainSettingsHandler(this, 13)(it) }

  // The view model is created as soon as the fragment is created, not on first access.
  val viewModel: AccountViewModel by viewModels<AccountViewModel>().also { viewModelLazy ->
    lifecycle.addObserver(object : DefaultLifecycleObserver {
      override fun onCreate(owner: LifecycleOwner) {
        // The observer removes itself first so the view model is touched once, on the first
        // onCreate only.
        lifecycle.removeObserver(this)
        viewModelLazy.value
      }
    })
  }

  override fun onResume() {
    super.onResume()

    // The signed-in user's name and email are fetched again on every resume.
    if (viewModel.accountsState.value != null) {
      viewModel.launchUserDataRefresh()
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    view.transitionName = "settings"

    (TitleBinding.bind(view).title as TextView).setText(R.string.library_action_settings)

    // The sections are built again when the account changes, so the account entry and the sync
    // row follow a sign-in, a refresh or a sign-out.
    viewCreatedScope.launch { viewModel.accountsState.drop(1).collect { buildPreferences() } }
  }

  /**
   * Sections in display order; the developer section appears only when the settings carry a
   * debug value (engineering mode).
   */
  override fun buildScreen(screen: PreferenceSectionView, settings: Settings) = with(screen) {
    addSection(MainSettingsHandler(this@MainSettingsFragment, 20), true)
    addSection(SettingsCategoryBuilder(this@MainSettingsFragment, settings, 6), true)
    addSection(SettingsCategoryBuilder(this@MainSettingsFragment, settings, 4), true)
    addSection(SettingsCategoryBuilder(this@MainSettingsFragment, settings, 5), true)
    addSection(MainSettingsHandler(this@MainSettingsFragment, 21), true)
    addSection(MainSettingsHandler(this@MainSettingsFragment, 0), settings.debug != null)
    if (settings.debug != null) {
      addSection(MainSettingsHandler(this@MainSettingsFragment, 2), false)
    }
  }

  companion object {
    // Shows the note color as a tinted drawable next to the item's value text.
    @JvmStatic
    fun updateColorIcon(item: SingleChoicePreference<*>, drawable: Drawable) {
      val valueView = item.view.views.secondaryView as WatchableTextView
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
        drawable.mutate().apply { setColorFilter((item.selectedValue as NoteColor).color, PorterDuff.Mode.MULTIPLY) }
      )
    }
  }
}
