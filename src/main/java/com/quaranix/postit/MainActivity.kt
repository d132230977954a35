/*
 * Turns each launching intent into a navigation request and, before normal startup, shows a
 * what's-new screen when settings ask for it. prepare chooses between waiting on a what's-new
 * screen that is already shown, showing it, or calling runStartup directly. Once shown, the
 * whatsNew listener's block launches runStartup. resolveIntent maps share and edit actions,
 * shortcut actions and post-it deep links to NavigationData, returns null when nothing should be
 * navigated, and rejects malformed links by throwing. The in-app update helper is registered in
 * onCreate, resumed in onResume and unregistered in onDestroy.
 */
package com.quaranix.postit

import app.callbacks.CaptureContract
import androidx.fragment.app.FragmentTransaction
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.LocaleList
import androidx.fragment.app.commit
import androidx.lifecycle.lifecycleScope
import app.whatsnew.WhatsNewScreen
import com.melsanor.apputils.fragment.contract.FragmentContractListener
import com.google.android.gms.internal.measurement.NoteLinkParser
import com.quaranix.postit.app.NavigationData
import com.quaranix.postit.app.StartupActivity
import com.quaranix.postit.common.ui.AlertDialogFragment
import com.quaranix.postit.persistence.settings.SettingsRepository
import com.quaranix.postit.persistence.settings.shouldShowWhatsNew
import com.quaranix.postit.persistence.settings.updateNoAwait
import dagger.hilt.android.AndroidEntryPoint
import concurrent.make
import app.di.AppIntents as AppContract
import app.analytics.AnalyticsTracker as Analytics
import app.ui2.BoardTemplate
import app.ui2.AuthRedirect as IdentityCode
import app.ui2.DoneResult as ImportAction
import app.ui2.ImportUris
import app.ui2.NavigationMode
import app.util2.show
import app.ui.util.BooleanStrings.Companion.setRequestKey
import j5.awaitReady
import app.navigation.CaptureArguments
import app.navigation.BoardTarget as ShowBoardTarget
import app.navigation.Arguments as WhatsNewArguments
import javax.inject.Inject
import kotlinx.coroutines.launch
import app.navigation.CreateNote
import app.navigation.InitiatedFrom
import app.navigation.ShowBoard
import app.navigation.ShowBoardDestination as ViewNoteArguments
import app.geo.ItemId as BoardId
import app.geo.FolderId as CaptureId
import app.geo.SyncId as NoteId
import app.navigation2.BoardDestination
import app.navigation2.LibraryDestination as MainDestination
import app.navigation2.NoteDetailsDestination
import app.navigation2.NoteEditorDestination
import dagger.Lazy
import app.update.InAppUpdate as AppUpdate
import app.shortcuts.AppShortcuts
import app.fragment.LazyDelegate as FragmentHolder
import app.library.DialogFragmentFactory
import app.content.Target as Shortcut

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    /**
     * Dagger Lazy defers building the analytics, shortcut and update objects until the first
     * get(), which returns the same instance on later calls.
     */
    @Inject lateinit var analytics: Lazy<Analytics>
    @Inject lateinit var captureContract: CaptureContract
    @Inject lateinit var shortcuts: Lazy<AppShortcuts>
    @Inject lateinit var appContract: AppContract
    @Inject lateinit var appUpdate: Lazy<AppUpdate>
    @Inject lateinit var settingsRepository: SettingsRepository
    @Inject lateinit var whatsNewContract: WhatsNewScreen

    /**
     * prepare never calls runStartup while this screen is up, so the trailing block, which
     * launches runStartup on lifecycleScope, is what carries startup on after the what's-new
     * screen.
     */
    private val whatsNew = FragmentContractListener(
        this,
        "whatsNew",
        this::whatsNewContract,
        "whats_new",
    ) {
        lifecycleScope.launch { runStartup() }
    }

    /**
     * The same string serves as both key and tag. The dialog is shown when an import intent brings
     * no usable URI and when ACTION_VIEW arrives with no data.
     */
    private val importFailedDialog = FragmentHolder(
        FragmentContractListener(
            this,
            "app:dialog:import-failed",
            { AlertDialogFragment },
            "app:dialog:import-failed",
            null,
        )
    ) { DialogFragmentFactory(it, 2) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only the first locale of the default list is reported as the app language.
        analytics.get().appLanguage(LocaleList.getDefault().get(0).language)
        // Registered on every creation, including recreation, and balanced by unregisterListener
        // in onDestroy.
        appUpdate.get().registerListener()
        // Checked once a start, not again when the activity is recreated.
        if (savedInstanceState == null) {
            // The update info arrives asynchronously; on success onUpdateInfo gets the helper's
            // manager together with the result.
            appUpdate.get().run { updateInfo.addOnSuccessListener { onUpdateInfo(manager, it) } }
        }
    }

    override fun onDestroy() {
        // The listener is removed before super.onDestroy so this instance leaves nothing
        // registered.
        appUpdate.get().unregisterListener()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only the first.
        appUpdate.get().resume()
    }

    /**
     * After recreation the fragment manager restores an already added fragment, so finding one
     * under "whats_new" means startup is left to the whatsNew listener instead of starting a
     * second time.
     */
    override suspend fun prepare() {
        val whatsNewFragment = supportFragmentManager.findFragmentByTag("whats_new")
        // Suspends until the current settings are read.
        val settings = settingsRepository.awaitCurrent()
        when {
            whatsNewFragment != null -> {
                // What's new is already showing
            }
            settings.shouldShowWhatsNew -> showWhatsNewFragment()
            else -> runStartup()
        }
    }

    override suspend fun resolveIntent(
        intent: Intent,
        firstRootFragment: (FragmentTransaction.() -> Unit)?,
    ): NavigationData? {
        val data = intent.data

        return when (intent.action) {
            // An edit intent with no data yields null images, which shows the import-failed
            // dialog, while still going to the main destination.
            Intent.ACTION_EDIT -> goToCaptureWithImages(data?.let { ImportUris(it) })
            Intent.ACTION_SEND -> goToCaptureWithImages(
                intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)?.let { ImportUris(it) }
            )
            Intent.ACTION_SEND_MULTIPLE -> {
                // An empty list is treated the same as a missing extra, so the dialog is shown.
                val images = intent.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)
                    ?.takeUnless { it.isEmpty() }
                goToCaptureWithImages(images?.let { ImportUris(it) })
            }
            ACTION_VIEW_BOARD -> {
                val arguments = intent.getParcelableExtra<ShowBoard>("com.quaranix.postit.intent.extra.ARGUMENTS")
                    ?: run {
                        // No extra and no data throws NullPointerException; a wrong scheme or path
                        // throws IllegalArgumentException from require.
                        val uri = data!!
                        require(uri.scheme == "post-it")
                        require(uri.pathSegments.size == 2)
                        require(uri.pathSegments[0] == "boards")
                        val boardId = BoardId(uri.pathSegments[1])
                        ShowBoard(
                            boardId,
                            uri.getQueryParameter("capture")
                                ?.let { CaptureId(it) },
                        )
                    }
                NavigationData(
                    target = BoardDestination(arguments),
                )
            }
            ACTION_IMPORT -> {
                // The launch is tracked and the shortcut reported before navigating, so both
                // happen even though no board is chosen.
                analytics.get().trackOpenApp("appIconImport")
                shortcuts.get().reportShortcutUsed(Shortcut.IMPORT)
                NavigationData(
                    target = MainDestination(),
                    intentData = ImportAction,
                )
            }
            ACTION_CREATE_NOTE -> {
                analytics.get().trackOpenApp("appIconCreateNote")
                shortcuts.get().reportShortcutUsed(Shortcut.CREATE_NOTE)
                require(data!!.scheme == "post-it")
                // For a boards link, pathSegments[2] must exist. /boards/b1/notes ends in "notes"
                // and goes to parseCreateNote, /boards/b1/notes/n1 goes to make, and
                // /boards/b1/groups/… also goes to parseCreateNote. Fewer than three segments
                // throws IndexOutOfBoundsException.
                val latestAction = when (data.pathSegments[0]) {
                    "boards" -> when (data.pathSegments[2]) {
                        "notes" -> {
                            val pathSegments = data.pathSegments
                            when {
                                // No note id after "notes": a new note in the board
                                pathSegments.last() == "notes" -> NoteLinkParser.parseCreateNote(data)
                                else -> {
                                    make(data)
                                }
                            }
                        }
                        "groups" -> NoteLinkParser.parseCreateNote(data)
                        else -> {
                            throw IllegalArgumentException("Invalid URI $data")
                        }
                    }
                    "notes" -> {
                        require(data.scheme == "post-it")
                        // Only a path whose last segment is "notes" is accepted here, so /notes/x
                        // is rejected.
                        require(data.pathSegments.lastOrNull() == "notes")
                        // Only the exact value "true" sets favorite, e.g. ?favorite=true gives
                        // CreateNote(true); a missing or other value gives CreateNote(false).
                        val favorite = data.getQueryParameter("favorite") == "true"
                        CreateNote(favorite)
                    }
                    else -> {
                        throw IllegalArgumentException("Invalid URI $data")
                    }
                }
                // The editor is pushed rather than replacing the current screen.
                NavigationData(
                    target = NoteEditorDestination(latestAction),
                    navigationMode = NavigationMode.Push,
                )
            }
            // Branches are tried in order, so an identity-server link is matched before the
            // template substring check.
            Intent.ACTION_VIEW -> when {
                data == null -> {
                    importFailedDialog.show()
                    NavigationData(target = null)
                }
                data.path == "/identityServer" &&
                    data.query?.contains("code") == true -> {
                    // E.g. /identityServer?code=abc gives IdentityCode("abc") on the main
                    // destination.
                    NavigationData(
                        target = MainDestination(),
                        intentData = IdentityCode(data.getQueryParameter("code")!!),
                    )
                }
                // Any URI whose text contains "/boards/template/" matches, whatever its scheme or
                // host.
                intent.data?.toString()?.contains("/boards/template/") == true -> {
                    val templateUri = intent.data ?: return null
                    // When libraryContract is present, the template URI is passed on with the main
                    // destination; otherwise a null target is returned.
                    if (libraryContract.isPresent) {
                        NavigationData(target = MainDestination(), intentData = BoardTemplate(templateUri))
                    } else {
                        NavigationData(target = null)
                    }
                }
                else -> super.resolveIntent(intent, firstRootFragment)
            }
            ACTION_CAPTURE -> {
                analytics.get().trackOpenApp("appIconCapture")
                shortcuts.get().reportShortcutUsed(Shortcut.CAMERA)
                // The capture screen is started as a separate activity, and this branch returns
                // null so resolveIntent requests no navigation of its own.
                startActivity(
                    captureContract.createIntent(
                        this,
                        CaptureArguments(
                            "shortcut",
                            null,
                            false,
                            appContract.createActionIntent(Intent.ACTION_MAIN),
                            ShowBoardTarget.Board,
                        )
                    ),
                    null,
                )
                // With no current fragment, this activity finishes instead of staying open and
                // empty behind the capture screen.
                if (appNavigator.currentFragment == null) finish()
                null
            }
            ACTION_EDIT_NOTE -> {
                // make receives the raw URI; a missing data URI throws NullPointerException first.
                val arguments = make(data!!)
                NavigationData(
                    target = NoteEditorDestination(arguments),
                    navigationMode = NavigationMode.Push,
                )
            }
            ACTION_VIEW_NOTE -> {
                // The URI is validated and parsed by toViewNoteArguments, which throws on any
                // mismatch.
                NavigationData(
                    target = NoteDetailsDestination(data!!.toViewNoteArguments()),
                    navigationMode = NavigationMode.Push,
                )
            }
            else -> super.resolveIntent(intent, firstRootFragment)
        }
    }

    /**
     * A null value still navigates to the main destination, with null intent data, after showing
     * the dialog.
     */
    private fun goToCaptureWithImages(images: ImportUris?): NavigationData {
        if (images == null) importFailedDialog.show()
        return NavigationData(
            target = MainDestination(),
            intentData = images,
        )
    }

    private suspend fun showWhatsNewFragment() {
        // Waits for awaitReady before any fragment work.
        awaitReady(this)
        // Writes 28 as lastShownWhatsNewVersion without waiting for the write to finish, before
        // the fragment is built.
        settingsRepository.updateNoAwait { it.copy(lastShownWhatsNewVersion = 28) }
        // When createFragment returns null, nothing is added.
        val fragment = (whatsNew.contract() as WhatsNewScreen).createFragment(WhatsNewArguments(250L, "whats_new_release"))
        if (fragment != null) {
            // The screen reports its close under the listener's request key (runStartup follows).
            fragment.setRequestKey(whatsNew.requestKeyName())
            // Added under the listener's tag name in fragment_container, with reordering allowed
            // on this transaction.
            whatsNew.fragmentManagerOrCreate().commit {
                setReorderingAllowed(true)
                add(R.id.fragment_container, fragment, whatsNew.tagName())
            }
        }
    }

    private fun Uri.toViewNoteArguments(): ViewNoteArguments {
        // Expected path: /boards/<boardId>/notes/<noteId>?initiated-from=<initiatedFrom>
        require(scheme == "post-it")
        require(pathSegments.size == 4)
        require(pathSegments[0] == "boards")
        require(pathSegments[2] == "notes")

        val boardId = BoardId(pathSegments[1])
        val noteId = NoteId(pathSegments[3])
        // A missing parameter fails requireNotNull, and a name that is not an InitiatedFrom
        // constant makes valueOf throw IllegalArgumentException.
        val initiatedFrom = InitiatedFrom.valueOf(requireNotNull(getQueryParameter("initiated-from")))

        return ViewNoteArguments(boardId, noteId, initiatedFrom)
    }

    /**
     * The private action strings are compared against intent.action in resolveIntent; any other
     * action falls through to the superclass.
     */
    companion object {
        const val DEFAULT_FLAGS = 0

        private const val ACTION_CREATE_NOTE = "com.quaranix.postit.intent.action.CREATE_NOTE"
        private const val ACTION_EDIT_NOTE = "com.quaranix.postit.intent.action.EDIT_NOTE"
        private const val ACTION_VIEW_NOTE = "com.quaranix.postit.intent.action.VIEW_NOTE"
        private const val ACTION_VIEW_BOARD = "com.quaranix.postit.intent.action.VIEW_BOARD"
        private const val ACTION_CAPTURE = "com.quaranix.postit.intent.action.CAPTURE"
        private const val ACTION_IMPORT = "com.quaranix.postit.intent.action.IMPORT"
    }
}
