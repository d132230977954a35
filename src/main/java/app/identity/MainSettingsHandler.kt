package app.identity

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.analytics.AnalyticsErrorEvent
import app.analytics.AnalyticsScreen
import app.analytics.AnalyticsTracker
import app.analytics.PendingAnalyticsCall
import app.animation.setScale
import app.identity2.AuthMode
import app.board.layout.DispatchingAction
import app.capture4.HeaderItemFactory
import app.contact.ContactIntentFactory
import app.databinding.NoteDetailsBinding
import app.help.FragmentUtils
import app.launcher.LaunchCallback
import app.library.SuspendTask
import app.navigation.Arguments
import app.navigation.ResultKind
import app.renderer.ActivityLauncher
import app.session.sendResult
import app.settings.preference.BindingFragmentViewHolder
import app.settings.preference.BindingViewHolderFactory
import app.settings.preference.FragmentListItem
import app.settings.preference.PreferenceSection
import androidx.compose.ui.util.lerp
import app.ui2.ActionResult
import app.ui2.ListItemLines
import app.shape.IntentUtils
import app.util.RangeUtils
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.RoundedHeaderView
import com.quaranix.postit.feature.settings.common.BaseSettingsFragment
import com.quaranix.postit.feature.settings.main.MainSettingsFragment
import com.quaranix.postit.persistence.accounts.Accounts
import kotlin.NoWhenBranchMatchedException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Builds and handles the entries of the main settings screen; [branch] selects which one.
 */
class MainSettingsHandler(
    val fragment: MainSettingsFragment,
    val branch: Int,
) : (Any?) -> Unit {
    /**
     * Each branch expects a specific argument type. The unchecked cast in each branch throws
     * ClassCastException if a handler is wired to the wrong callback.
     */
    override fun invoke(arg: Any?) {
        when (branch) {
            0 -> {
                val mainFragment = fragment
                val category = arg as PreferenceSection
                // Each nested handler is a separate instance whose branch number picks the entry
                // it configures.
                category.addItem(MainSettingsHandler(mainFragment, 1))
                return
            }
            1 -> {
                val mainFragment = fragment
                val preference = arg as FragmentListItem
                preference.setIconResource(R.drawable.ic_settings_version)
                val text: CharSequence = preference.context.getText(R.string.settings_about_label)
                preference.setTitle(text)
                preference.setKey("about")
                preference.iconModel = ListItemLines.TWO_LINE
                // Entries wired through observeResult open their destination via the given
                // contract, so no click listener is set here.
                mainFragment.observeResult(preference, mainFragment.aboutAppContract)
                return
            }
            2 -> {
                val mainFragment = fragment
                val category = arg as PreferenceSection
                val headerFactory = HeaderItemFactory(5)
                // The header has to be the first entry. A section that already has items is
                // rejected instead of getting a header in the middle.
                if (category.items.isEmpty()) {
                    category.addItem(DispatchingAction(3, headerFactory))
                    category.addItem(MainSettingsHandler(mainFragment, 16))
                    category.addItem(MainSettingsHandler(mainFragment, 17))
                    return
                }
                throw IllegalStateException("The header must be the first item")
            }
            3 -> {
                val mainFragment = fragment
                val holder = arg as BindingFragmentViewHolder
                val value = mainFragment.viewModel.accountsState.state.value as Accounts.Identity?
                val refreshTokenExpired: Boolean? = value?.refreshTokenExpired
                val binding = holder.binding as NoteDetailsBinding
                val topLayout: View = binding.topLayout
                val footerTextView = binding.footerText
                val titleTextView = binding.titleText
                // 0 and 8 are View.VISIBLE and View.GONE. Exactly one of the two layouts is shown:
                // top when an identity exists, bottom when it does not.
                topLayout.setVisibility(if (value != null) 0 else 8)
                binding.bottomLayout.setVisibility(if (value == null) 0 else 8)
                if (value != null) {
                    val user = value.user
                    if (user != null) {
                        // When both name parts are blank, the single text line shows the email. If
                        // the email is null or empty, a localized fallback label is shown instead,
                        // and the second line is hidden.
                        if (user.givenName.isBlank() && user.familyName.isBlank()) {
                            val email = user.email
                            val nameOrEmail: String
                            if (email != null && email.length != 0) {
                                nameOrEmail = user.email
                            } else {
                                nameOrEmail = holder.context.getString(R.string.settings_account_unknown_user_name_and_email_label)
                            }
                            footerTextView.setText(nameOrEmail)
                            titleTextView.setVisibility(8)
                        } else {
                            footerTextView.setText(user.givenName + " " + user.familyName)
                            titleTextView.setText(user.email)
                            titleTextView.setVisibility(0)
                        }
                        val expirationIndicator: View = binding.bodyText
                        // The expiry indicator and the badge icon both follow the same flag. A
                        // null flag counts as not expired.
                        expirationIndicator.setVisibility(if (refreshTokenExpired == true) 0 else 8)
                        binding.badgeIcon.setImageResource(if (refreshTokenExpired == true) R.drawable.ic_session_expiration else R.drawable.ic_edit)
                    }
                }
                if (value != null) {
                    // Avatar loading runs in the view-created scope, so it is tied to the lifetime
                    // of the current view.
                    mainFragment.viewCreatedScope.launch(block = AvatarLoadCoroutine(mainFragment, value, holder, null))
                    holder.setKey("user-profile")
                    // With an expired refresh token, tapping the entry sends a result instead of
                    // opening the profile screen.
                    if (refreshTokenExpired == true) {
                        holder.clickListener = MainSettingsHandler(mainFragment, 14)
                    } else {
                        mainFragment.observeResult(holder, mainFragment.userProfileContract)
                    }
                }
                // The two account buttons share one listener class, told apart by its last
                // argument.
                binding.secondaryButton.setOnClickListener(AccountClickListener(holder, mainFragment, 0))
                binding.primaryButton.setOnClickListener(AccountClickListener(holder, mainFragment, 1))
                return
            }
            4 -> {
                val mainFragment = fragment
                val preference = arg as FragmentListItem
                preference.setIconResource(R.drawable.ic_settings_linked_services)
                val text: CharSequence = preference.context.getText(R.string.settings_galbeVel_label)
                preference.setTitle(text)
                preference.iconModel = ListItemLines.TWO_LINE
                preference.setKey("linked-services")
                mainFragment.observeResult(preference, mainFragment.galbeVelContract)
                return
            }
            5 -> {
                val mainFragment = fragment
                val preference = arg as FragmentListItem
                preference.setIconResource(R.drawable.ic_settings_faq)
                val text: CharSequence = preference.context.getText(R.string.settings_faq_label)
                preference.setTitle(text)
                val lines: ListItemLines = ListItemLines.TWO_LINE
                preference.item.style = lines
                // These entries use an explicit click listener instead of a result contract.
                preference.clickListener = MainSettingsHandler(mainFragment, 18)
                return
            }
            6 -> {
                val mainFragment = fragment
                val preference = arg as FragmentListItem
                preference.setIconResource(R.drawable.ic_settings_whatsnew)
                val text: CharSequence = preference.context.getText(R.string.settings_whatsNew_label)
                preference.setTitle(text)
                val lines: ListItemLines = ListItemLines.TWO_LINE
                preference.item.style = lines
                preference.clickListener = MainSettingsHandler(mainFragment, 15)
                return
            }
            7 -> {
                val mainFragment = fragment
                val result = arg as ResultKind
                // Ordinal 1 starts the task in the fragment's lifecycle scope. Ordinal 0 does
                // nothing. Any other ordinal throws, which mirrors an exhaustive when.
                if (result.ordinal == 1) {
                    mainFragment.lifecycleScope.launch(block = SuspendTask(21, mainFragment, null))
                    return
                } else {
                    if (result.ordinal != 0) {
                        throw NoWhenBranchMatchedException()
                    }
                    return
                }
            }
            8 -> {
                val mainFragment = fragment
                val preference = arg as FragmentListItem
                preference.setKey("camera-options")
                preference.setIconResource(R.drawable.ic_settings_camera)
                val text: CharSequence = preference.context.getText(R.string.settings_cameraOptions_label)
                preference.setTitle(text)
                preference.iconModel = ListItemLines.TWO_LINE
                mainFragment.observeResult(preference, mainFragment.cameraOptionsContract)
                return
            }
            9 -> {
                val mainFragment = fragment
                val preference = arg as FragmentListItem
                preference.setKey("ocr")
                preference.setIconResource(R.drawable.ic_settings_ocr)
                val text: CharSequence = preference.context.getText(R.string.settings_ocr_label)
                preference.setTitle(text)
                preference.iconModel = ListItemLines.TWO_LINE
                mainFragment.observeResult(preference, mainFragment.lanvaLiaContract)
                return
            }
            10 -> {
                val mainFragment = fragment
                val preference = arg as FragmentListItem
                preference.setKey("language")
                preference.setIconResource(R.drawable.ic_settings_language)
                val text: CharSequence = preference.context.getText(R.string.settings_language_label)
                preference.setTitle(text)
                val style: ListItemLines = ListItemLines.ONE_LINE
                preference.item.style = style
                preference.clickListener = MainSettingsHandler(mainFragment, 12)
                return
            }
            11 -> {
                val mainFragment = fragment
                val view = arg as View
                // Without an account, the cloud-sync intro replaces this fragment, with the tapped
                // view as a shared element. Reordering is allowed and the transaction is added to
                // the back stack, so back returns to settings. With an account, the sync options
                // open directly.
                if (mainFragment.viewModel.accountsState.state.value == null) {
                    val parentFragmentManager = mainFragment.parentFragmentManager
                    val transaction = parentFragmentManager.beginTransaction()
                    transaction.addSharedElement(view, "cloud-sync-intro")
                    transaction.setReorderingAllowed(true)
                    transaction.addToBackStack(null)
                    transaction.replace(mainFragment.id, mainFragment.cloudSyncAccountIntroContract.fragmentFactory().createFragment(null), "cloudSyncIntro")
                    transaction.commit()
                    return
                } else {
                    BaseSettingsFragment.navigateWithTransition(mainFragment, mainFragment.syncOptionsContract, view)
                    return
                }
            }
            12 -> {
                val mainFragment = fragment
                val view = arg as View
                val analytics = mainFragment.analytics as AnalyticsTracker
                // Logs right away when a client is ready; otherwise the call is queued unless analytics is disabled.
                run {
                    // Double-checked pattern. The unlocked read is the fast path when a client
                    // already exists. Under the lock, the enabled flag and the client are read
                    // again, because another thread may have set either one in between.
                    if (analytics.isEnabled != false) {
                        var client = analytics.client
                        if (client == null) {
                            synchronized(analytics.lock) {
                                // Analytics was disabled while this thread waited for the lock, so
                                // the event is dropped rather than queued.
                                if (analytics.isEnabled == false) {
                                    return@run
                                }
                                client = analytics.client
                                // With no client yet, a pending call is queued for later handling
                                // and the direct log below is skipped.
                                if (client == null) {
                                    val error = IllegalArgumentException()
                                    analytics.pendingCalls.add(PendingAnalyticsCall(error, 15))
                                    return@run
                                }
                            }
                        }
                        // Reached only when a client was found, either outside or inside the lock.
                        client?.logEvent("LanguageSelectorTapped", emptyMap())
                    }
                }
                val intent: Intent
                // From API 33, Android has a per-app language screen addressed by this package's
                // URI. Older releases only offer the system-wide locale settings.
                if (Build.VERSION.SDK_INT >= 33) {
                    val uri: Uri = Uri.fromParts("package", mainFragment.requireContext().packageName, null)
                    intent = Intent("android.settings.APP_LOCALE_SETTINGS").setData(uri)
                } else {
                    intent = Intent("android.settings.LOCALE_SETTINGS")
                }
                ActivityLauncher.launch(mainFragment, LaunchCallback(6), intent, null)
                return
            }
            13 -> {
                val mainFragment = fragment
                val actionResult = arg as ActionResult
                // Ordinal 1 records a logout caused by a failed token update, then updates the
                // account on the IO dispatcher. Ordinal 3 clears the stored sign-in state before
                // launching a fresh login. Other actions are ignored.
                if (actionResult.action.ordinal == 1) {
                    val viewModel = mainFragment.viewModel
                    (viewModel.analytics as AnalyticsTracker).trackUserAccountLogout(AnalyticsErrorEvent.TokenUpdateFailed)
                    viewModel.viewModelScope.launch(Dispatchers.IO, block = IdentityAccountUpdater(viewModel, null))
                    return
                } else if (actionResult.action.ordinal == 3) {
                    val launcher = mainFragment.identityAuthLauncher
                    val signInClient = mainFragment.identityAuthContract.getSignInClient()
                    IntentUtils.clearSignInState(signInClient, mainFragment.requireContext())
                    mainFragment.launchSafely(launcher, Pair(signInClient.b(), AuthMode.LOGIN))
                    return
                } else {
                    return
                }
            }
            14 -> {
                val mainFragment = fragment
                val view = arg as View
                mainFragment.resultLauncher.sendResult(7)
                return
            }
            15 -> {
                val mainFragment = fragment
                val view = arg as View
                mainFragment.pushFragment(mainFragment.whatsNewContract, Arguments(500L, "release_notes"))
                return
            }
            16 -> {
                val mainFragment = fragment
                val preference = arg as FragmentListItem
                // These titles are literal strings rather than resources, so they are not
                // localized.
                preference.setTitle("Developer Settings")
                mainFragment.observeResult(preference, mainFragment.developerSettingsContract)
                preference.setKey("developer-settings")
                // Both entries have no icon, and this flag hides the empty icon slot.
                preference.item.hideIconWhenEmpty = true
                return
            }
            17 -> {
                val mainFragment = fragment
                val preference = arg as FragmentListItem
                preference.setTitle("Capture Hints Sensitivity")
                mainFragment.observeResult(preference, mainFragment.captureHintsSettingsContract)
                preference.setKey("capture-hints-sensitivity")
                preference.item.hideIconWhenEmpty = true
                return
            }
            18 -> {
                val mainFragment = fragment
                val view = arg as View
                (mainFragment.analytics as AnalyticsTracker).trackFaqTapped(AnalyticsScreen.SETTINGS)
                FragmentUtils.openFaq(mainFragment.faqContract)
                return
            }
            19 -> {
                val mainFragment = fragment
                val headerView = arg as RoundedHeaderView
                // The logo fades twice as fast as the header collapses. For example, a
                // collapseFraction of 0.25 gives alpha 0.5, and 0.5 or more gives 0. The clamp
                // keeps alpha within 0..1.
                mainFragment.binding.logo.setAlpha(RangeUtils.clamp(1.0f - headerView.collapseFraction * 2.0f, 0.0f, 1.0f))
                val logo = mainFragment.binding.logo
                // Scale shrinks linearly, from 1.0 when expanded to 0.0 when fully collapsed.
                logo.setScale(1.0f - headerView.collapseFraction)
                // The header outline is recomputed so its clip follows the changed logo.
                mainFragment.binding.header.invalidateOutline()
                // The title brightens as the header collapses, from alpha 0.7 when expanded to 1.0
                // when collapsed. For example, a fraction of 0.5 gives 0.85.
                mainFragment.binding.title.setAlpha(RangeUtils.clamp(lerp(0.7f, 1.0f, headerView.collapseFraction), 0.0f, 1.0f))
                return
            }
            20 -> {
                val mainFragment = fragment
                val category = arg as PreferenceSection
                // The account card is built from a binding. Branch 3 fills it each time a holder
                // is bound.
                category.addBinding(AccountBindingInflater, MainSettingsHandler(mainFragment, 3), BindingViewHolderFactory)
                return
            }
            else -> {
                val mainFragment = fragment
                val category = arg as PreferenceSection
                category.addItem(MainSettingsHandler(mainFragment, 5))
                category.addItem(MainSettingsHandler(mainFragment, 6))
                val contact: Intent = ContactIntentFactory.createIntent(mainFragment.contactContract, mainFragment.requireContext())
                // The contact entry is added only if some activity can handle the intent, so users
                // never see an entry whose tap would fail.
                if (contact.resolveActivity(mainFragment.requireContext().packageManager) != null) {
                    category.addItem(ContactSettingsBuilder(mainFragment, contact, 0))
                }
                return
            }
        }
    }
}
