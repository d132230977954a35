/*
 * Implements one function object whose integer branch picks its behaviour. Some branches fill a
 * PreferenceSection with rows. Others set up a single row (icon, title, line count, transition
 * name, and what a tap does), and the rest act as click or result callbacks that log analytics,
 * start activities or navigate. Rows built in one branch get new handler instances with other
 * branch numbers, so branch 0 adds a row that branch 1 sets up, and branch 10 installs a click
 * listener that runs branch 12. Every instance shares the fragment and reads its view model,
 * analytics, launchers and fragment factories.
 */
package app.identity

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.view.View
import androidx.lifecycle.viewModelScope
import app.analytics.AnalyticsTracker
import app.analytics.EventAppender
import app.analytics.FaqSource
import app.analytics.LogoutSource
import app.board.layout.DispatchingAction
import app.capture4.HeaderItemFactory
import app.navigation.Arguments
import app.databinding.NoteDetailsBinding
import app.identity2.AuthMode
import app.settings.preference.BindingFragmentViewHolder
import app.settings.preference.BindingViewHolderFactory
import app.settings.preference.FragmentListItem
import app.settings.preference.PreferenceSection
import app.ui2.ActionResult
import app.ui2.ListItemLines
import com.quaranix.postit.R
import com.quaranix.postit.feature.settings.common.BaseSettingsFragment.Companion.navigateWithTransition
import com.quaranix.postit.feature.settings.main.MainSettingsFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import theme.applyDefaults

/**
 * Builds and handles the entries of the main settings screen; [branch] selects which one.
 */
class MainSettingsHandler(
    val fragment: MainSettingsFragment,
    val branch: Int,
) : (Any?) -> Unit {
    /**
     * The argument is cast without a check to the type the branch expects, so a mismatched
     * argument fails with ClassCastException at the cast. Any branch value without its own case,
     * including numbers not listed here, reaches the else arm and is treated as a section to fill.
     */
    override fun invoke(arg: Any?) {
        when (branch) {
            0 -> {
                val category = arg as PreferenceSection
                // The item added is a handler with branch 1 rather than a finished row, and that
                // branch expects a FragmentListItem as its argument.
                category.addItem(MainSettingsHandler(fragment, 1))
                return
            }
            1 -> {
                val preference = arg as FragmentListItem
                preference.setIconResource(R.drawable.ic_settings_version)
                val text: CharSequence = preference.context.getText(R.string.settings_about_label)
                preference.setTitle(text)
                preference.setTransitionName("about")
                preference.setIconModel(ListItemLines.TWO_LINE)
                // with(fragment) brings the fragment's member extensions into scope, so the row's
                // observeResult call can use one defined on the fragment; it ties this row to
                // aboutSettingsScreen.
                with(fragment) { preference.observeResult(fragment.aboutSettingsScreen) }
                return
            }
            2 -> {
                val category = arg as PreferenceSection
                val headerFactory = HeaderItemFactory(5)
                // The header must be the first item, so this branch only works on an empty
                // section; running it a second time on the same section throws
                // IllegalStateException. The developer rows from branches 16 and 17 follow the
                // header.
                if (category.items.isEmpty()) {
                    category.addItem(DispatchingAction(3, headerFactory)::invoke)
                    category.addItem(MainSettingsHandler(fragment, 16))
                    category.addItem(MainSettingsHandler(fragment, 17))
                    return
                }
                throw IllegalStateException("The header must be the first item")
            }
            3 -> {
                val holder = arg as BindingFragmentViewHolder
                // A single snapshot of the account state drives the whole bind, and null selects
                // the signed-out layout.
                val value = fragment.viewModel.accountsState.value
                // This stays null when there is no state, and every later check uses == true, so
                // null counts as not expired.
                val refreshTokenExpired: Boolean? = value?.refreshTokenExpired
                val binding = holder.binding as NoteDetailsBinding
                val topLayout: View = binding.topLayout
                val footerTextView = binding.footerText
                val titleTextView = binding.titleText
                // Exactly one of the two layouts is shown:
                // top when an identity exists, bottom when it does not.
                topLayout.setVisibility(if (value != null) View.VISIBLE else View.GONE)
                binding.bottomLayout.setVisibility(if (value == null) View.VISIBLE else View.GONE)
                if (value != null) {
                    val user = value.user
                    if (user != null) {
                        // Name fallback example: a given name "" and a family name " " are both
                        // blank, so an email "a@b" is shown in the footer and the title is hidden.
                        // If the email is null or empty, a placeholder string is shown instead.
                        // With "Ann" and "Lee", the footer shows "Ann Lee" and the title shows the
                        // email.
                        if (user.givenName.isBlank() && user.familyName.isBlank()) {
                            val email = user.email
                            val nameOrEmail: String
                            if (email != null && email.length != 0) {
                                nameOrEmail = user.email
                            } else {
                                nameOrEmail = holder.context.getString(R.string.settings_account_unknown_user_name_and_email_label)
                            }
                            footerTextView.setText(nameOrEmail)
                            titleTextView.setVisibility(View.GONE)
                        } else {
                            footerTextView.setText(user.givenName + " " + user.familyName)
                            titleTextView.setText(user.email)
                            titleTextView.setVisibility(View.VISIBLE)
                        }
                        // An expired refresh token shows the expiration text and swaps the badge
                        // from the edit icon to the session-expiration icon.
                        val expirationIndicator: View = binding.bodyText
                        expirationIndicator.setVisibility(if (refreshTokenExpired == true) View.VISIBLE else View.GONE)
                        binding.badgeIcon.setImageResource(if (refreshTokenExpired == true) R.drawable.ic_session_expiration else R.drawable.ic_edit)
                    }
                }
                if (value != null) {
                    // The avatar load runs on fragment.viewCreatedScope and receives this holder
                    // and the state snapshot.
                    fragment.viewCreatedScope.launch { AvatarLoadCoroutine(fragment, value, holder) }
                    holder.setTransitionName("user-profile")
                    // When the token has expired, a tap runs branch 14 (the result launcher)
                    // instead of opening the user profile screen.
                    if (refreshTokenExpired == true) {
                        holder.setClickListener(MainSettingsHandler(fragment, 14))
                    } else {
                        with(fragment) { holder.observeResult(fragment.userProfileFragmentFactory) }
                    }
                }
                // Both buttons get listeners whether or not an account state exists; the last
                // argument selects the listener's mode.
                binding.secondaryButton.setOnClickListener(AccountClickListener(holder, fragment, 0))
                binding.primaryButton.setOnClickListener(AccountClickListener(holder, fragment, 1))
                return
            }
            4 -> {
                val preference = arg as FragmentListItem
                preference.setIconResource(R.drawable.ic_settings_linked_services)
                val text: CharSequence = preference.context.getText(R.string.settings_galbeVel_label)
                preference.setTitle(text)
                preference.setIconModel(ListItemLines.TWO_LINE)
                preference.setTransitionName("linked-services")
                // Like branches 1, 8 and 9, this row's tap is wired through observeResult on the
                // fragment rather than through a click handler.
                with(fragment) { preference.observeResult(fragment.galbeVelFragmentFactory) }
                return
            }
            5 -> {
                val preference = arg as FragmentListItem
                preference.setIconResource(R.drawable.ic_settings_faq)
                val text: CharSequence = preference.context.getText(R.string.settings_faq_label)
                preference.setTitle(text)
                val lines: ListItemLines = ListItemLines.TWO_LINE
                preference.setIconModel(lines)
                // A tap runs branch 18, which tracks the FAQ tap and then opens the FAQ.
                preference.setClickListener(MainSettingsHandler(fragment, 18))
                return
            }
            6 -> {
                val preference = arg as FragmentListItem
                preference.setIconResource(R.drawable.ic_settings_whatsnew)
                val text: CharSequence = preference.context.getText(R.string.settings_whatsNew_label)
                preference.setTitle(text)
                val lines: ListItemLines = ListItemLines.TWO_LINE
                preference.setIconModel(lines)
                // A tap runs branch 15, which pushes the what's-new screen.
                preference.setClickListener(MainSettingsHandler(fragment, 15))
                return
            }
            8 -> {
                val preference = arg as FragmentListItem
                preference.setTransitionName("camera-options")
                preference.setIconResource(R.drawable.ic_settings_camera)
                val text: CharSequence = preference.context.getText(R.string.settings_cameraOptions_label)
                preference.setTitle(text)
                preference.setIconModel(ListItemLines.TWO_LINE)
                with(fragment) { preference.observeResult(fragment.cameraOptionsFragmentAdapter) }
                return
            }
            9 -> {
                val preference = arg as FragmentListItem
                preference.setTransitionName("ocr")
                preference.setIconResource(R.drawable.ic_settings_ocr)
                val text: CharSequence = preference.context.getText(R.string.settings_ocr_label)
                preference.setTitle(text)
                preference.setIconModel(ListItemLines.TWO_LINE)
                with(fragment) { preference.observeResult(fragment.lanvaLiaFragmentFactory) }
                return
            }
            10 -> {
                val preference = arg as FragmentListItem
                preference.setTransitionName("language")
                preference.setIconResource(R.drawable.ic_settings_language)
                val text: CharSequence = preference.context.getText(R.string.settings_language_label)
                preference.setTitle(text)
                // Unlike the other entries, this row uses one line; a tap runs branch 12.
                val style: ListItemLines = ListItemLines.ONE_LINE
                preference.setIconModel(style)
                preference.setClickListener(MainSettingsHandler(fragment, 12))
                return
            }
            11 -> {
                val view = arg as View
                // With no account state, the cloud sync intro replaces this fragment inside the
                // container whose id matches the fragment's id. The tapped view is the shared
                // element "cloud-sync-intro", and reordering is allowed because shared-element
                // fragment transitions need it. The back stack entry lets Back return here. With
                // an account, the row opens the sync options instead.
                if (fragment.viewModel.accountsState.value == null) {
                    val parentFragmentManager = fragment.parentFragmentManager
                    val transaction = parentFragmentManager.beginTransaction()
                    transaction.addSharedElement(view, "cloud-sync-intro")
                    transaction.setReorderingAllowed(true)
                    transaction.addToBackStack(null)
                    transaction.replace(fragment.id, fragment.cloudSyncIntroFragmentFactory.createFragment(null), "cloudSyncIntro")
                    transaction.commit()
                    return
                } else {
                    fragment.navigateWithTransition(fragment.syncOptionsFragmentFactory, view)
                    return
                }
            }
            12 -> {
                val view = arg as View
                // Double-checked read: the client is first read without the lock, then enabled and
                // the client are read again under the lock. If there is still no client, a pending
                // block is queued. The event is logged outside the lock, and analytics that is
                // explicitly disabled skips the event entirely.
                val analytics = fragment.analytics as AnalyticsTracker
                // Logs right away when a client is ready; otherwise the call is queued unless analytics is disabled.
                run {
                    if (analytics.enabled != false) {
                        var client = analytics.analytics
                        if (client == null) {
                            synchronized(analytics.lock) {
                                if (analytics.enabled == false) {
                                    return@run
                                }
                                client = analytics.analytics
                                if (client == null) {
                                    val error = IllegalArgumentException()
                                    analytics.pendingBlocks.add(EventAppender(error, 15))
                                    return@run
                                }
                            }
                        }
                        client?.logEvent("LanguageSelectorTapped", emptyMap())
                    }
                }
                val intent: Intent
                // On Android 13 (TIRAMISU) and later this opens the per-app language page for this
                // package; older versions open the system-wide locale settings.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    val uri: Uri = Uri.fromParts("package", fragment.requireContext().packageName, null)
                    intent = Intent("android.settings.APP_LOCALE_SETTINGS").setData(uri)
                } else {
                    intent = Intent("android.settings.LOCALE_SETTINGS")
                }
                fragment.startActivity(intent)
                return
            }
            15 -> {
                val view = arg as View
                // Opens the what's-new screen with arguments built from these fixed values; the
                // view argument is not read.
                fragment.pushFragment(fragment.whatsNewScreen, Arguments(500L, "release_notes"))
                return
            }
            16 -> {
                val preference = arg as FragmentListItem
                preference.setTitle("Developer Settings")
                with(fragment) { preference.observeResult(fragment.developerSettingsContract) }
                preference.setTransitionName("developer-settings")
                // These developer rows set no icon, so the icon slot is hidden rather than left
                // blank.
                preference.view.hideIconWhenEmpty = true
                return
            }
            17 -> {
                val preference = arg as FragmentListItem
                preference.setTitle("Capture Hints Sensitivity")
                with(fragment) { preference.observeResult(fragment.captureHintsSettingsContract) }
                preference.setTransitionName("capture-hints-sensitivity")
                preference.view.hideIconWhenEmpty = true
                return
            }
            18 -> {
                val view = arg as View
                (fragment.analytics as AnalyticsTracker).trackFaqTapped(FaqSource.Settings)
                with(fragment) { faqLauncher.launchSafely(null) }
                return
            }
            13 -> {
                val actionResult = arg as ActionResult
                // Actions are matched by enum ordinal, so reordering the enum's constants changes
                // which branch runs. Ordinal 1 logs out, tracked as a failed token update, and
                // updates the account on the IO dispatcher in viewModelScope. Ordinal 3 starts
                // sign-in. Every other ordinal is ignored.
                if (actionResult.action.ordinal == 1) {
                    val viewModel = fragment.viewModel
                    (viewModel.analytics as AnalyticsTracker).trackUserAccountLogout(LogoutSource.TokenUpdateFailed)
                    viewModel.viewModelScope.launch(Dispatchers.IO) { IdentityAccountUpdater(viewModel).update() }
                    return
                } else if (actionResult.action.ordinal == 3) {
                    val launcher = fragment.identityAuthLauncher
                    val signInTabBuilder = fragment.identityAuthContract.signInTabBuilder
                    // The builder gets its defaults from the current context before build, and the
                    // built tab is launched together with LOGIN mode.
                    signInTabBuilder.applyDefaults(fragment.requireContext())
                    with(fragment) { launcher.launchSafely(Pair(signInTabBuilder.build(), AuthMode.LOGIN)) }
                    return
                } else {
                    return
                }
            }
            14 -> {
                val view = arg as View
                // Result of the expired-token tap set up in branch 3; the launcher starts with no
                // input.
                fragment.resultLauncher.launch(null)
                return
            }
            20 -> {
                val category = arg as PreferenceSection
                // Adds the account row as a binding item, with an inflater and view-holder
                // factory, and a branch-3 handler as the binder that fills it from the account
                // state.
                category.addBinding(AccountEntryBindingInflater, MainSettingsHandler(fragment, 3), BindingViewHolderFactory)
                return
            }
            else -> {
                // The fallback fills the help section with the FAQ and what's-new rows. A contact
                // row is added only when some activity resolves the contact intent, so the section
                // holds two or three rows.
                val category = arg as PreferenceSection
                category.addItem(MainSettingsHandler(fragment, 5))
                category.addItem(MainSettingsHandler(fragment, 6))
                val contact: Intent = fragment.contactContract.createIntent(fragment.requireContext(), null)
                if (contact.resolveActivity(fragment.requireContext().packageManager) != null) {
                    category.addItem(ContactSettingsBuilder(fragment, contact, 0))
                }
                return
            }
        }
    }
}
