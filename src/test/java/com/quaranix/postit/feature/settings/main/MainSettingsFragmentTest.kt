/*
 * Drives the settings home screen through Robolectric and checks where each row leads. Screens are
 * built in ScreenActivity, and rows are found by their titles through rowsOf and row. The
 * settings, account and analytics state is read and written through the Hilt AppComponent's
 * providers. Sign-in tests point the identity API at a local IdentityServer through a system
 * property before building the activity. They clear that property, the stored account and the
 * server again at the end. Tests that change stored settings put them back afterwards, and any
 * settings collector is cancelled first.
 */
package com.quaranix.postit.feature.settings.main

import com.quaranix.postit.feature.settings.title
import com.quaranix.postit.feature.settings.listItems
import com.quaranix.postit.feature.settings.row
import com.quaranix.postit.feature.settings.signInThroughTheServer
import android.app.Activity
import android.content.ComponentName
import android.content.DialogInterface
import android.content.IntentFilter
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import app.integration.auth.Success
import androidx.appcompat.app.AlertDialog
import androidx.browser.customtabs.CustomTabsIntent
import androidx.fragment.app.DialogFragment
import com.quaranix.postit.persistence.accounts.Accounts
import app.identity.SignInFailure
import app.identity2.AuthMode
import app.net.auth.IdentityApiConfig
import com.quaranix.postit.feature.settings.syncoptions.SyncOptionsSettingsFragment
import com.quaranix.postit.feature.settings.syncoptions.intro.CloudSyncIntroFragment
import okhttp3.OkHttpClient
import okhttp3.Request
import stubs.identity.IdentityServer
import android.view.ViewGroup
import app.di.AppComponent
import app.ui2.FragmentContainerActivity
import com.quaranix.postit.common.ui.ListItem
import com.quaranix.postit.common.ui.WatchableTextView
import com.quaranix.postit.feature.settings.cameraoptions.CameraOptionsSettingsFragment
import com.quaranix.postit.idleUntil
import dagger.hilt.internal.GeneratedComponentManager
import androidx.recyclerview.widget.RecyclerView
import app.content.NoteColor
import com.quaranix.postit.R
import com.quaranix.postit.feature.settings.developer.DeveloperSettingsFragment
import com.quaranix.postit.feature.whatsnew.WhatsNewFragment
import com.quaranix.postit.persistence.settings.Settings
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Needed for the GlobalScope collectors that read stored settings off the main thread.
 */
@OptIn(kotlinx.coroutines.DelicateCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class MainSettingsFragmentTest {

    /**
     * Hosts MainSettingsFragment as the single top fragment, the state that several tests wait to
     * get back to.
     */
    class ScreenActivity : FragmentContainerActivity(MainSettingsFragment::class.java)

    /**
     * A getter, so every use re-reads the current application's Hilt component and reaches its
     * providers.
     */
    private val component get() = (RuntimeEnvironment.getApplication() as GeneratedComponentManager<*>).generatedComponent() as AppComponent

    /** The settings home lists its sections' rows; its camera options row opens the options, whose capture hints switch is stored. */
    @Test
    fun listsTheRowsAndOpensCameraOptions() {
        // setup() runs create through resume, so the home is on screen before its rows are read.
        val activity = Robolectric.buildActivity(ScreenActivity::class.java).setup().get()
        // rowsOf maps titles to ListItems through associateBy, which keeps first-seen order; the
        // key list therefore follows the on-screen order. A duplicate title keeps only the last
        // row with that title.
        val rows = rowsOf(activity)
        assertEquals(
            listOf("Theme", "Linked services", "Cloud sync", "Camera options", "Handwriting recognition", "Default note colour",
                "Default note typeface", "Language", "FAQ", "What's new", "About"),
            rows.keys.toList(),
        )
        // With no account signed in, the sync row's secondary text reads "Off".
        assertEquals("Off", (rows.getValue("Cloud sync").views.secondaryView as WatchableTextView).text.toString())

        rows.getValue("Camera options").performClick()
        // Navigation goes through a fragment transaction, so the test waits until the camera
        // options fragment has a view before looking for its rows.
        idleUntil { activity.supportFragmentManager.fragments.any { it is CameraOptionsSettingsFragment && it.view != null } }
        val settings = component.settingsRepositoryProvider.get()
        row(activity, "Capture hints").performClick()
        // awaitCurrent gives the stored settings, and the loop idles until the tap has been
        // written.
        idleUntil { runBlocking { settings.awaitCurrent() }.showCaptureHints == false }
        // Puts the capture hint back to true after the tap, so later tests start from that value.
        runBlocking { settings.update { it.copy(showCaptureHints = true) } }
        // The options' up button goes back to the home.
        val toolbar = activity.supportFragmentManager.fragments.last().requireView().findViewById<ViewGroup>(R.id.toolbar)
        (0 until toolbar.childCount).map(toolbar::getChildAt).single { it is android.widget.ImageButton }.performClick()
        // Back on the home, MainSettingsFragment is again the only fragment.
        idleUntil { activity.supportFragmentManager.fragments.singleOrNull() is MainSettingsFragment }
    }

    /** From the settings home: About lists the version and opens the analytics consent, whose switch turns collection off. */
    @Test
    fun aboutOpensTheAnalyticsConsent() {
        // Taken from the component so that this is the same tracker instance the consent switch
        // changes.
        val tracker = component.analyticsProvider.get()
        val activity = Robolectric.buildActivity(ScreenActivity::class.java).setup().get()
        rowsOf(activity).getValue("About").performClick()
        // The About screen must list the app's version name as a row title.
        row(activity, component.appInfoProvider.get().versionName)
        // Collection starts enabled, so the first tap on the switch must turn it off.
        idleUntil { tracker.enabled == true }
        lateinit var analytics: ListItem
        // The analytics entry is matched by transitionName, not by title. It is captured through
        // `also` because idleUntil only reports whether its condition held.
        idleUntil { listItems(activity.window.decorView).firstOrNull { it.transitionName == "analytics" }?.also { analytics = it } != null }
        analytics.performClick()
        // The first tap turns collection off and the second turns it back on, so the tracker is
        // left enabled.
        row(activity, "Share usage data").performClick()
        idleUntil { tracker.enabled == false }
        row(activity, "Share usage data").performClick()
        idleUntil { tracker.enabled == true }
    }

    /** The language row opens Android's per-app language screen for this app. */
    @Test
    fun languageRowOpensTheAppsLanguageSettings() {
        val activity = Robolectric.buildActivity(ScreenActivity::class.java).setup().get()
        rowsOf(activity).getValue("Language").performClick()
        // nextStartedActivity takes the most recent plain startActivity intent recorded by the
        // shadow.
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("android.settings.APP_LOCALE_SETTINGS", started.action)
        // The data is a package URI naming this app, so the system screen opens for this package
        // only.
        assertEquals("package:com.quaranix.postit", started.dataString)
    }

    /** The FAQ row opens the help page; what's new opens the release notes. */
    @Test
    fun faqAndWhatsNewRowsOpenHelp() {
        val activity = Robolectric.buildActivity(ScreenActivity::class.java).setup().get()
        rowsOf(activity).getValue("FAQ").performClick()
        // The FAQ page is launched for a result, and only the path of its data URI is checked.
        assertEquals("/faq/en/v3", shadowOf(activity).nextStartedActivityForResult.intent.data!!.path)

        // A fresh activity, so the What's new tap starts from a home that has not launched the
        // FAQ.
        val second = Robolectric.buildActivity(ScreenActivity::class.java).setup().get()
        rowsOf(second).getValue("What's new").performClick()
        idleUntil { second.supportFragmentManager.fragments.any { it is WhatsNewFragment } }
    }

    /** With an email app present, the contact row writes to the feedback address with the app's version. */
    @Test
    fun contactRowWritesAnEmail() {
        val app = RuntimeEnvironment.getApplication()
        // A made-up mail activity registered with the package manager, so the send intent can
        // resolve to something.
        val mail = ComponentName("org.example.mail", "org.example.mail.Compose")
        shadowOf(app.packageManager).addActivityIfNotPresent(mail)
        // Robolectric matches the send intent itself, not its mailto selector
        shadowOf(app.packageManager).addIntentFilterForActivity(mail, IntentFilter(Intent.ACTION_SEND).apply { addCategory(Intent.CATEGORY_DEFAULT) })
        // The activity is built after the package manager is set up, so the home sees an email app
        // when it decides about the contact row.
        val activity = Robolectric.buildActivity(ScreenActivity::class.java).setup().get()
        rowsOf(activity).getValue("Contact us").performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, started.action)
        // The recipient list must hold exactly one address, the feedback one.
        assertEquals(listOf("feedback@mail.example"), started.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        // The body must contain the app's version name from AppInfo.
        assertTrue(started.getCharSequenceExtra(Intent.EXTRA_TEXT)!!.contains(component.appInfoProvider.get().versionName))
    }

    /** From the home: a colour picked in the default note colour dialog is stored and shown. */
    @Test
    fun defaultNoteColourIsStoredAndShown() {
        var stored: Settings? = null
        // Collects stored settings on Dispatchers.IO into `stored`, so the wait below can see the
        // write without blocking the main looper.
        val reader = GlobalScope.launch(Dispatchers.IO) { component.settingsRepositoryProvider.get().settings.collect { stored = it } }
        // Assumes the dialog lists colours in NoteColor's declared order, so the POPPY ordinal is
        // its adapter position.
        val row = pickInRowDialog<DefaultNoteColorPreferenceFragment>("Default note colour", NoteColor.POPPY.ordinal)
        idleUntil { stored?.selectedDefaultNoteColor == NoteColor.POPPY }
        // The row's secondary text shows the colour's display name once the store has updated.
        assertEquals("Poppy", (row.views.secondaryView as WatchableTextView).text.toString())
        // Cancels the collector before the reset, so the reset is not read back into `stored`.
        reader.cancel()
        // A null colour clears the stored default again for later tests.
        runBlocking { component.settingsRepositoryProvider.get().update { it.copy(selectedDefaultNoteColor = null) } }
    }

    /** Opens the settings home, its row [title], and in the list of the dialog [D] that it shows picks [position]; gives the row. */
    private inline fun <reified D : DialogFragment> pickInRowDialog(title: String, position: Int): ListItem {
        val activity = Robolectric.buildActivity(ScreenActivity::class.java).setup().get()
        val row = rowsOf(activity).getValue(title)
        // Tapping the row shows the picker as a child dialog of MainSettingsFragment.
        row.performClick()
        // single() throws unless the home is the activity's only fragment.
        val fragment = activity.supportFragmentManager.fragments.single() as MainSettingsFragment
        lateinit var list: RecyclerView
        // The reified cast makes the wait fail with a ClassCastException if the single child is
        // not a D. The list is captured once the dialog's RecyclerView exists.
        idleUntil { (fragment.childFragmentManager.fragments.singleOrNull() as D?)?.dialog?.findViewById<RecyclerView>(R.id.recycler_view)?.also { list = it } != null }
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        // The row is returned so callers can read its secondary text after the pick is stored.
        return row
    }

    /** From the home: a typeface picked in the default typeface dialog is stored and named on its row. */
    @Test
    fun defaultNoteTypefaceIsStoredAndShown() {
        val settings = component.settingsRepositoryProvider.get()
        // Position 1 is "roboto-slab", the same entry the dialog test pins down.
        val row = pickInRowDialog<DefaultNoteTypefacePreferenceFragment>("Default note typeface", 1)
        idleUntil { runBlocking { settings.awaitCurrent() }.defaultTypefaceId == "roboto-slab" }
        // The row names the typeface by its display name, not by its id.
        assertEquals("Roboto Slab", (row.views.secondaryView as WatchableTextView).text.toString())
        // A null id clears the stored default typeface again.
        runBlocking { settings.update { it.copy(defaultTypefaceId = null) } }
    }

    /** Engineering mode (settings.debug set) adds the developer section, whose rows open the developer menus. */
    @Test
    fun engineeringModeAddsTheDeveloperSection() {
        // A non-null debug value is what turns on engineering mode; it is stored before the
        // activity is built, so the home's first load includes the developer section.
        runBlocking { component.settingsRepositoryProvider.get().update { it.copy(debug = Settings.Debug()) } }
        val activity = Robolectric.buildActivity(ScreenActivity::class.java).setup().get()
        val rows = rowsOf(activity)
        // Both developer rows must be present, shown by their titles.
        assertTrue(rows.containsKey("Engineering Mode") && rows.containsKey("Capture Hints Sensitivity"))
        rows.getValue("Developer Settings").performClick()
        idleUntil { activity.supportFragmentManager.fragments.any { it is DeveloperSettingsFragment } }
        // Setting debug back to null removes engineering mode for later tests.
        runBlocking { component.settingsRepositoryProvider.get().update { it.copy(debug = null) } }
    }

    /** The account entry: log in from the settings home; the entry then shows the account and the sync row opens sync options. */
    @Test
    fun loggingInShowsTheAccountAndOpensSyncOptions() {
        val server = IdentityServer()
        // Set before the activity is built, so the identity API client uses the stub server's
        // address.
        System.setProperty(IdentityApiConfig.BASE_URL_PROPERTY, server.baseUrl)
        val activity = Robolectric.buildActivity(ScreenActivity::class.java).setup().get()
        // Waits for the home to load before tapping the account entry's button.
        rowsOf(activity)
        // The account entry's secondary button starts the sign-in.
        activity.findViewById<View>(R.id.secondary_button).performClick()
        signInThroughTheServer(activity, server)

        // The footer shows the signed-in user's full name.
        idleUntil { activity.findViewById<TextView>(R.id.footer_text)?.text?.toString() == "Ada Lovelace" }
        // The title shows the account's email.
        assertEquals("ada@example.org", activity.findViewById<TextView>(R.id.title_text).text.toString())
        val sync = rowsOf(activity).getValue("Cloud sync")
        // Once signed in, sync reads on with Wi-Fi only.
        assertEquals("On, Wi-Fi only", (sync.views.secondaryView as WatchableTextView).text.toString())
        sync.performClick()
        idleUntil { activity.supportFragmentManager.fragments.any { it is SyncOptionsSettingsFragment && it.view != null } }

        // Clears the account, the property and the server, so later tests start signed out and
        // unaffected.
        runBlocking { component.accountsRepositoryProvider.get().updateIdentityAccount { null } }
        System.clearProperty(IdentityApiConfig.BASE_URL_PROPERTY)
        server.close()
    }

    /** A code the identity server refuses leaves the user signed out, with the sign-in marked failed. */
    @Test
    fun refusedSignInCodeLeavesTheUserSignedOut() {
        val server = IdentityServer()
        System.setProperty(IdentityApiConfig.BASE_URL_PROPERTY, server.baseUrl)
        val activity = Robolectric.buildActivity(ScreenActivity::class.java).setup().get()
        rowsOf(activity)
        activity.findViewById<View>(R.id.secondary_button).performClick()
        // The sign-in page is opened for a result, so its intent carries the auth URI.
        val started = shadowOf(activity).nextStartedActivityForResult
        // The state is taken from the returnUrl nested in authUri, so the redirect passes the
        // state check and only its code is wrong.
        val state = Uri.parse(started.intent.getParcelableExtra<Uri>("authUri")!!.getQueryParameter("returnUrl")).getQueryParameter("state")
        // The code "unknown" is one the stub server refuses to exchange.
        val redirect = Uri.parse("https://notes-portal.example/auth/identityserver?code=unknown&state=$state")
        // Delivers the redirect as a Success result, as the browser step would.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("result", Success(redirect)))

        val fragment = activity.supportFragmentManager.fragments.single() as MainSettingsFragment
        // The view model's identity flow must settle on SignInFailure.
        idleUntil { fragment.viewModel.identityFlow.value is SignInFailure }
        // Nothing is stored as the account's identity.
        assertNull(runBlocking { component.accountsRepositoryProvider.get().awaitCurrent().identity })
        System.clearProperty(IdentityApiConfig.BASE_URL_PROPERTY)
        server.close()
    }

    /** The settings home fetches the signed-in user's name again from the identity server when it resumes. */
    @Test
    fun resumingRefreshesTheSignedInUser() {
        val server = IdentityServer()
        System.setProperty(IdentityApiConfig.BASE_URL_PROPERTY, server.baseUrl)
        val app = RuntimeEnvironment.getApplication()
        // Builds the sign-in intent the same way the app does, to get the sign-in page's URI.
        val page = component.identityAuthContractProvider.get().createIntent(app, CustomTabsIntent.Builder().build() to AuthMode.LOGIN)
            .getParcelableExtra<Uri>("authUri")!!
        // Redirects are not followed, so the Location header that carries the code can be read
        // from the stub server.
        val redirect = OkHttpClient.Builder().followRedirects(false).build()
            .newCall(Request.Builder().url(server.baseUrl + page.encodedPath!!.removePrefix("/") + "?" + page.encodedQuery).build())
            .execute().use { it.header("Location")!! }
        // Exchanges the code directly through the API client to get a real identity without using
        // the UI.
        val identity = (runBlocking { component.apiClientProvider.get().exchangeCode(Uri.parse(redirect).getQueryParameter("code")!!) }
            as app.net.auth.Success).value
        val accounts = component.accountsRepositoryProvider.get()
        // Stores the identity under an old name, so a refresh is visible when the server's name
        // comes back.
        runBlocking { accounts.updateIdentityAccount { identity.copy(user = identity.user.copy(givenName = "Old", familyName = "Name")) } }

        val controller = Robolectric.buildActivity(ScreenActivity::class.java).setup()
        val activity = controller.get()
        // top_layout becomes visible once the account entry shows a signed-in user.
        idleUntil { activity.findViewById<View>(R.id.top_layout)?.visibility == View.VISIBLE }
        // Pausing and resuming triggers the refresh from the server.
        controller.pause().resume()
        idleUntil { activity.findViewById<TextView>(R.id.footer_text)?.text?.toString() == "Ada Lovelace" }
        // The refresh also writes the server's given name back into the store.
        assertEquals("Ada", runBlocking { accounts.awaitCurrent().identity!!.user.givenName })

        runBlocking { accounts.updateIdentityAccount { null } }
        System.clearProperty(IdentityApiConfig.BASE_URL_PROPERTY)
        server.close()
    }

    /** An expired session's entry asks to sign in again; choosing to sign out forgets the account. */
    @Test
    fun expiredSessionCanBeSignedOut() {
        val accounts = component.accountsRepositoryProvider.get()
        runBlocking {
            accounts.updateIdentityAccount {
                // An identity whose fields the home treats as an expired session.
                Accounts.Identity("access", "refresh", "id", 0L, true, Accounts.Identity.User("user-1", "ada@example.org", "Ada", "Lovelace"))
            }
        }
        val activity = Robolectric.buildActivity(ScreenActivity::class.java).setup().get()
        // The visible body_text is where the entry asks the user to sign in again.
        idleUntil { activity.findViewById<View>(R.id.body_text)?.visibility == View.VISIBLE }
        // The clickable entry is the parent of top_layout.
        activity.findViewById<View>(R.id.top_layout).parent.let { it as View }.performClick()
        val fragment = activity.supportFragmentManager.fragments.single() as MainSettingsFragment
        lateinit var dialog: AlertDialog
        idleUntil {
            (fragment.childFragmentManager.findFragmentByTag("dialog:session-expired") as DialogFragment?)?.dialog?.let { dialog = it as AlertDialog } != null
        }
        // The negative button is the sign-out choice.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        idleUntil { runBlocking { accounts.awaitCurrent().identity } == null }
        // bottom_layout shows the signed-out entry once the account is forgotten.
        idleUntil { activity.findViewById<View>(R.id.bottom_layout)?.visibility == View.VISIBLE }
    }

    /** From the settings home: signed out, the sync row opens the cloud-sync intro, whose log-in links the account. */
    @Test
    fun signedOutSyncRowOpensTheIntroWhichSignsIn() {
        val server = IdentityServer()
        System.setProperty(IdentityApiConfig.BASE_URL_PROPERTY, server.baseUrl)
        val activity = Robolectric.buildActivity(ScreenActivity::class.java).setup().get()
        rowsOf(activity).getValue("Cloud sync").performClick()
        // Waits for the intro fragment (tag "cloudSyncIntro") and its log-in button.
        idleUntil { activity.supportFragmentManager.findFragmentByTag("cloudSyncIntro") is CloudSyncIntroFragment && activity.findViewById<View>(R.id.action_login) != null }
        // The intro says what it is for.
        val intro = ArrayList<View>().also { activity.supportFragmentManager.findFragmentByTag("cloudSyncIntro")!!.requireView().findViewsWithText(it, "Cloud sync", View.FIND_VIEWS_WITH_TEXT) }
        // At least one of the matching views must actually be visible.
        assertTrue(intro.any { it.isShown })
        activity.findViewById<View>(R.id.action_login).performClick()
        signInThroughTheServer(activity, server)

        val accounts = component.accountsRepositoryProvider.get()
        idleUntil { runBlocking { accounts.awaitCurrent().identity }?.user?.email == "ada@example.org" }
        // After a successful sign-in the intro closes and only the home remains.
        idleUntil { activity.supportFragmentManager.fragments.singleOrNull() is MainSettingsFragment }
        runBlocking { accounts.updateIdentityAccount { null } }
        System.clearProperty(IdentityApiConfig.BASE_URL_PROPERTY)
        server.close()
    }

    /** A code the identity server refuses keeps the intro open, signed out, with its log-in button usable again. */
    @Test
    fun refusedCodeKeepsTheIntroOpen() {
        val server = IdentityServer()
        System.setProperty(IdentityApiConfig.BASE_URL_PROPERTY, server.baseUrl)
        val activity = Robolectric.buildActivity(ScreenActivity::class.java).setup().get()
        rowsOf(activity).getValue("Cloud sync").performClick()
        lateinit var intro: CloudSyncIntroFragment
        // The intro is captured once its view exists, so its binding can be read later.
        idleUntil { (activity.supportFragmentManager.findFragmentByTag("cloudSyncIntro") as CloudSyncIntroFragment?)?.also { intro = it }?.view != null }
        activity.findViewById<View>(R.id.action_login).performClick()
        // The button shows loading from the moment it is tapped until the sign-in ends.
        assertTrue(intro.binding.actionLogin.loading)
        val started = shadowOf(activity).nextStartedActivityForResult
        // The state is read from authUri's returnUrl, so only the refused code makes the exchange
        // fail.
        val state = Uri.parse(started.intent.getParcelableExtra<Uri>("authUri")!!.getQueryParameter("returnUrl")).getQueryParameter("state")
        val redirect = Uri.parse("https://notes-portal.example/auth/identityserver?code=unknown&state=$state")
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().putExtra("result", Success(redirect)))

        // The loading state clears once the refusal comes back.
        idleUntil { !intro.binding.actionLogin.loading }
        // The intro stays resumed rather than closing.
        assertTrue(intro.isResumed)
        assertNull(runBlocking { component.accountsRepositoryProvider.get().awaitCurrent().identity })
        System.clearProperty(IdentityApiConfig.BASE_URL_PROPERTY)
        server.close()
    }

    /** Answers the started sign-in with the code the identity stand-in's sign-in page redirects to. */
    private fun rowsOf(activity: FragmentContainerActivity): Map<String, ListItem> {
        // Holds the last map seen, so the map from the successful wait is the one returned.
        var rows = emptyMap<String, ListItem>()
        // Rebuilds the title-to-row map on each idle step until a row titled "About" is present.
        idleUntil { listItems(activity.window.decorView).associateBy(::title).also { rows = it }.containsKey("About") }
        return rows
    }
}
