/*
 * Packs several unrelated coroutine bodies into one suspend function object, and its integer
 * variant picks the body when it is invoked. Each constructor fills the same three slots (a
 * target, an argument and a boolean), and each body casts those slots to the types it expects, so
 * the variant must match what the slots hold or a ClassCastException follows. Variant 1 launches a
 * new instance of this class as variant 3, so one instance can start another. Every body returns
 * Unit except the board refresh, which returns the synchronizer's enqueue result.
 */
package com.quaranix.postit.app

import app.board2.BoardRefreshAction
import app.board2.NoteFlagUpdateAction
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.viewModelScope
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.navigation.NavigationTargetFragment
import com.quaranix.postit.feature.notedetails.NoteDetailsFragment
import com.quaranix.postit.feature.widget.NotesWidgetProvider
import com.quaranix.postit.feature.widget.favorites.FavoritesWidgetConfigActivity
import com.quaranix.postit.persistence.settings.Settings
import com.quaranix.postit.persistence.settings.updateNoAwait
import core.showDialog
import app.navigation.BoardDialogArguments
import fragmentstate.awaitReady
import app.geo.ItemId
import app.geo.SyncId
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import motion.applySpec
import notedetails.DelayedFadeRunnable
import notedetails.NoteDetailsNote
import notedetails.NoteDetailsViewModel
import ocr.OcrNoteTask
import app.content.NotesAccess
import app.sync.NoteRepository
import app.sync.ThumbnailLookupJob
import specs.StateSpec
import state.ViewState
import tasks.ViewModelTask
import transforms.SettingsTransform
import app.navigation2.FragmentTransitionData
import kotlin.math.roundToInt

/** Coroutine body shared by several launches; [variant] selects which body runs. */
class NoteDetailsLambda : suspend (CoroutineScope) -> Any? {
    /**
     * Selects the body in invoke: 0 navigate, 1 favorite onboarding, 2 OCR, 3 flag update, 4 board
     * refresh, and any other value the spec toggle.
     */
    val variant: Int
    /**
     * Runtime type depends on variant: a NavigationTargetFragment for 0, NoteDetailsFragment for 1
     * and 2, NoteDetailsViewModel for 3, NoteRepository for 4, ViewState for the rest.
     */
    val target: Any?
    val showOnboarding: Boolean
    /**
     * Payload cast per variant: FragmentTransitionData, NoteDetailsNote, SyncId, SyncId, ItemId or
     * StateSpec, in variant order.
     */
    val argument: Any?

    constructor(fragment: NoteDetailsFragment, showOnboarding: Boolean, noteUuid: SyncId) {
        // Always selects the OCR body.
        variant = 2
        target = fragment
        this.showOnboarding = showOnboarding
        argument = noteUuid
    }

    /**
     * The caller supplies the variant, so target and argument must already have the types that
     * variant casts to; variant 1 uses this to build variant 3 from a view model and a SyncId.
     */
    constructor(target: Any?, argument: Any?, showOnboarding: Boolean, variant: Int) {
        this.variant = variant
        this.target = target
        this.argument = argument
        this.showOnboarding = showOnboarding
    }

    constructor(showOnboarding: Boolean, state: ViewState, spec: StateSpec) {
        // Variant 5 has no branch of its own and reaches toggleSuspend through else.
        variant = 5
        this.showOnboarding = showOnboarding
        target = state
        argument = spec
    }

    /**
     * The scope parameter is unused; each body reads only the stored fields.
     */
    override suspend fun invoke(scope: CoroutineScope): Any? = when (variant) {
        0 -> navigateTarget()
        1 -> showFavoriteOnboarding()
        2 -> loadOcrState()
        3 -> uncheckFlag()
        4 -> refreshBoard()
        else -> toggleSuspend()
    }

    private suspend fun navigateTarget(): Any? {
        val fragment = target as NavigationTargetFragment
        // Waits for the fragment before navigating, and the boolean is passed on as
        // navigateToTarget's second argument.
        fragment.awaitReady()
        fragment.navigateToTarget((argument as FragmentTransitionData).result, showOnboarding)
        return Unit
    }

    @Suppress("UNCHECKED_CAST")
    private suspend fun showFavoriteOnboarding(): Any? {
        val fragment = target as NoteDetailsFragment
        val viewModel = fragment.viewModel
        val noteUuid = (argument as NoteDetailsNote).uuid
        // The flag update is launched before any onboarding check, so it is queued even when the
        // method returns early below.
        viewModel.viewModelScope.launch(
            up.o1_2.p,
            block = NoteDetailsLambda(viewModel, noteUuid, showOnboarding, 3) as suspend CoroutineScope.() -> Unit,
        )
        if (!showOnboarding) {
            return Unit
        }
        // The settings transform at the end of this block is stored whether the widget was pinned,
        // the overlay shown, or neither happened.
        if (!fragment.viewModel.hasShownFavoriteOnboarding()) {
            // An already pinned widget skips both the pin request and the overlay.
            if (!fragment.widgets.pinning.hasPinnedWidget()) {
                val pinning = fragment.widgets.pinning
                val manager: AppWidgetManager = pinning.appWidgetManager
                val context = pinning.context
                val provider = ComponentName(context, NotesWidgetProvider::class.java)
                var intent = Intent(context, FavoritesWidgetConfigActivity::class.java)
                    .putExtra("can_cancel", false)
                val extras = intent.extras
                if (extras != null) {
                    // takeIf turns an empty key set into null, so no data URI is built when there
                    // are no extras.
                    val keys = extras.keySet().takeIf { it.isNotEmpty() }
                    if (keys != null) {
                        // Copy the extras into the data URI as query parameters.
                        val builder = intent.data?.buildUpon() ?: Uri.Builder().scheme("post-it")
                        for (key in keys) {
                            builder.appendQueryParameter(key, extras.get(key)?.toString())
                        }
                        // Replaces only the data and keeps the intent's existing type.
                        intent = intent.setDataAndType(builder.build(), intent.type)
                    }
                }
                // requestPinAppWidget returns false when the launcher cannot pin, and only then is
                // the hint overlay shown.
                if (!manager.requestPinAppWidget(
                        provider,
                        null,
                        PendingIntent.getActivity(
                            context,
                            0,
                            intent,
                            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
                        ),
                    )
                ) {
                    // With a null root the inflater attaches no layout params, so the margins
                    // below fall back to 0 and the size values passed to measureSpec are null.
                    val view: View? = LayoutInflater.from(fragment.binding.root.context)
                        .inflate(R.layout.favorite_note_onboarding, null, false)
                    if (view == null) {
                        throw NullPointerException("rootView")
                    }
                    val text = view as TextView
                    val layout: ConstraintLayout = fragment.binding.root
                    // Content size inside padding; for example, width 1080 with 24 padding on each
                    // side gives 1032.
                    val parentWidth = layout.width - layout.paddingLeft - layout.paddingRight
                    val parentHeight = layout.height - layout.paddingTop - layout.paddingBottom
                    val marginParams = text.layoutParams as? ViewGroup.MarginLayoutParams
                    val leftMargin = marginParams?.leftMargin ?: 0
                    val rightMargin = marginParams?.rightMargin ?: 0
                    val topMargin = marginParams?.topMargin ?: 0
                    val bottomMargin = marginParams?.bottomMargin ?: 0
                    // The view lives in the root's overlay, which does not measure or lay out its
                    // children, so this code measures it and places it by hand.
                    val widthSpec = NoteDetailsFragment.measureSpec(
                        text.layoutParams?.width,
                        parentWidth,
                        leftMargin,
                        rightMargin,
                    )
                    text.measure(
                        widthSpec,
                        NoteDetailsFragment.measureSpec(
                            text.layoutParams?.height,
                            parentHeight,
                            topMargin,
                            bottomMargin,
                        ),
                    )
                    // Centers the view in the content area, offset by the margin difference. With
                    // parentWidth 1032, paddingLeft 24, measuredWidth 400 and no margins, x = 516
                    // + 24 - 200 = 340.
                    val bestGuessX = (parentWidth / 2.0f + layout.paddingLeft - text.measuredWidth / 2.0f +
                        leftMargin - rightMargin).roundToInt()
                    val bestGuessY = (parentHeight / 2.0f + layout.paddingTop - text.measuredHeight / 2.0f +
                        topMargin - bottomMargin).roundToInt()
                    // Bounds use the measured size, so with the numbers above the view spans x 340
                    // to 740.
                    text.layout(bestGuessX, bestGuessY, text.measuredWidth + bestGuessX, text.measuredHeight + bestGuessY)
                    layout.overlay.add(text)
                    // Starts fully transparent and fades in, then runs DelayedFadeRunnable with
                    // the view and the root layout.
                    text.alpha = 0.0f
                    text.animate().alpha(1.0f).withEndAction(DelayedFadeRunnable(text, layout))
                }
            }
            // Stored without waiting for the write to finish.
            fragment.viewModel.settingsRepository.updateNoAwait(SettingsTransform(6))
        }
        return Unit
    }

    private suspend fun loadOcrState(): Any? {
        val noteUuid = argument as SyncId
        val fragment = target as NoteDetailsFragment
        // Suspends for current settings, then takes one of three paths: OCR approved, OCR
        // onboarding not yet shown, or the text dialog.
        val settings: Settings = fragment.viewModel.settingsRepository.awaitCurrent()
        if (settings.isOcrApproved) {
            // When OCR is approved, the boolean picks between an OcrNoteTask for this note and a
            // ViewModelTask with code 23.
            if (showOnboarding) {
                val viewModel = fragment.viewModel
                viewModel.viewModelScope.launch(block = OcrNoteTask(viewModel, noteUuid, null, 6))
                return Unit
            }
            val viewModel = fragment.viewModel
            viewModel.viewModelScope.launch(block = ViewModelTask(23, viewModel, null))
            return Unit
        }
        if (!settings.hasShownOcrOnboarding) {
            val contract = fragment.ocrOnboardingContract
            // Opens OCR onboarding for a set holding only this note; the empty spread array adds
            // nothing.
            fragment.pushFragment(contract, NotesAccess(setOf(noteUuid, *emptyArray<SyncId>()), false, false))
            return Unit
        }
        val viewModel = fragment.viewModel
        val repository = viewModel.repository
        val itemId = viewModel.itemId
        val noteRepository = repository as NoteRepository
        // Runs ThumbnailLookupJob for the view model's item on the given context, and a null
        // result shows no dialog.
        val noteText: String? = withContext(up.j0_2.a, ThumbnailLookupJob(noteRepository, itemId, null, 0))
        if (noteText != null) {
            showDialog(fragment.navigator, BoardDialogArguments(noteText, null, false))
        }
        return Unit
    }

    private suspend fun uncheckFlag(): Any? {
        // This is the body that variant 1 launches; it queues a NoteFlagUpdateAction that carries
        // the boolean.
        val repository = (target as NoteDetailsViewModel).repository
        val noteUuid = argument as SyncId
        (repository as NoteRepository).synchronizer().enqueue(NoteFlagUpdateAction(noteUuid, showOnboarding))
        return Unit
    }

    private suspend fun refreshBoard(): Any? {
        val repository = target as NoteRepository
        val synchronizer = repository.synchronizer()
        val context = repository.context
        val boardStore = repository.boardStore()
        val board = argument as ItemId
        val action = BoardRefreshAction(context, boardStore, board, showOnboarding)
        // Unlike the other bodies, this one returns the enqueue result instead of Unit.
        return synchronizer.enqueue(action)
    }

    private suspend fun toggleSuspend(): Any? {
        // applySpec runs only when the boolean is false; otherwise this body does nothing.
        if (!showOnboarding) {
            applySpec(target as ViewState, argument as StateSpec)
        }
        return Unit
    }
}
