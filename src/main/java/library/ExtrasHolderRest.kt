/*
 * Each instance is a suspend function of a CoroutineScope, so it can be passed wherever a
 * coroutine block is expected, as kind 2 does with its own tasks. Each branch casts subject to the
 * one type it needs, so a subject of the wrong type for its kind fails with ClassCastException on
 * the first line of that branch. Most branches return Unit. Kinds 13, 14, 19, 23, 25, 27 and 28
 * return a computed value instead. Kinds 11, 20, 22 and the final branch stay suspended while they
 * collect a flow, and they only return once that flow completes.
 */
package library

import android.graphics.Bitmap
import android.view.View

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.work.CoroutineWorker

import boards.DefaultBoardRepository
import capturedetails.CaptureDetailsInteractor
import app.capture.detail.CaptureDetailsPresenter
import capturescreen.CapturePresenter
import capturescreen.CaptureRequested
import com.quaranix.postit.MainActivity
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.R
import com.quaranix.postit.app.IntentActivity
import com.quaranix.postit.capture.NoteColorReplacer
import com.quaranix.postit.feature.capture.CaptureFragment
import com.quaranix.postit.feature.capture.camera.CaptureCameraView
import com.quaranix.postit.feature.capturedetails.CaptureDetailsFragment
import com.quaranix.postit.feature.captures.CapturesFragment
import com.quaranix.postit.feature.lucid.export.LucidOcrPromptFragment
import com.quaranix.postit.feature.miro.export.MiroOcrPromptFragment
import com.quaranix.postit.feature.settings.common.BaseSettingsFragment
import com.quaranix.postit.feature.settings.developer.FeatureFlagsDeveloperSettingsFragment
import com.quaranix.postit.feature.settings.developer.SurveyResultsDeveloperSettingsFragment
import com.quaranix.postit.feature.settings.main.MainSettingsFragment
import com.quaranix.postit.feature.trello.api.TrelloDelayedAction
import com.quaranix.postit.feature.widget.favorites.FavoritesWidgetService
import com.quaranix.postit.persistence.settings.NotePredicate
import com.quaranix.postit.persistence.settings.getDefaultNoteColor
import common.PromptDialogBuilder
import common.closeCaptureDetails
import common.hasCameraPermission
import configsync.ConfigSyncTask
import imagecache.CacheClearTask
import imagecache.ImageCacheCleaner
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import lucid.ValueCollector
import miro.ExportTask
import miro.MiroOcrPromptViewModel
import navigation.CaptureDestination
import noteimage.NoteImageLoader
import preview.FrameProducer
import preview.FrameTask
import preview.PreviewViewModel
import previewtasks.PreviewStateTask
import app.remoteconfig.RemoteConfigRepository
import settings.syncoptions.SyncOptionsViewModel
import syncwork.SyncScheduler
import widgetsetup.FavoritesSetupController
import widgetsetup.FavoritesSetupDialogResult
import widgetsetup.LabelLoader
import widgetsetup.SetupMode

// The kinds of ExtrasHolder but 6: another version's screens (capture, preview, widgets setup, Miro and
// Lucid OCR prompts, ...) whose classes no file holds; kind 6 is in ExtrasHolder.
// Coroutine bodies shared by several screens: [kind] selects the body that runs,
// [label] carries the extra int argument used by kinds 16 and 27.
class ExtrasHolderRest(
    val subject: Any?,
    val label: Int = 0,
    val kind: Int,
) : suspend (CoroutineScope) -> Any? {

    /**
     * Any kind without its own branch reaches the final else branch, which treats subject as a
     * DefaultBoardRepository. This includes 6, negative kinds and anything above 28.
     */
    override suspend fun invoke(scope: CoroutineScope): Any? {
        when (kind) {
            0 ->
                {
                    (subject as up.d0_2).d()
                    return Unit
                }
            1 ->
                {
                    val fragment = subject as CaptureFragment

                    // The settings are awaited before any decision, because whether the intro was
                    // already shown comes from them.
                    val settings = fragment.settingsRepository.awaitCurrent()
                    // If a bind is already under way, the camera is bound again and the intro and
                    // permission handling are skipped entirely.
                    if (fragment.isBindingToCamera) { fragment.bindToCamera() } else {
                        // The intro is only offered for captures headed to a board whose intro
                        // view has not yet been shown.
                        val shouldShowCaptureIntro =
                            fragment.args.destination == CaptureDestination.Board &&
                                !settings.getHasCaptureIntroViewBeenShown() &&
                                !fragment.isBindingToCamera
                        // Without camera permission the capture button is disabled. The permission
                        // launcher is only handed on when no intro dialog follows, so the two
                        // never appear together. With permission the camera binds, and the intro
                        // may still show over it.
                        if (hasCameraPermission(fragment)) { fragment.bindToCamera() } else {
                            fragment.binding.captureButton.isEnabled =
                                false
                            if (!shouldShowCaptureIntro) {
                                ed.t1_2.u(fragment.permissionLauncher)
                            }
                        }

                        if (shouldShowCaptureIntro) {
                            val builder = PromptDialogBuilder()
                            builder.setImage(R.drawable.multiple_notes)
                            builder.setTitle(R.string.capture_intro_title)
                            builder.setMessage(R.string.capture_intro_text)
                            builder.setSecondaryAction(R.string.common_tryDemo_action)
                            builder.setPrimaryAction(R.string.capture_captureNotes_action)
                            // The intro cannot be dismissed by back or outside taps: the user must
                            // pick "try demo" or "capture notes".
                            builder.isCancelable = false
                            hn.j0_2.I(fragment.introDialogLauncher, builder, 8)
                        }
                    }
                    return Unit
                }
            2 ->
                {
                    val viewModel = subject as PreviewViewModel

                    // Nothing is set up when the interactor reports preview as unsupported.
                    // previewJob, previewFrames and frameJob then keep whatever values they had
                    // before.
                    val canPreview = viewModel.interactor.isPreviewSupported()
                    if (canPreview) {
                        // previewJob is derived from the Job of the view model's scope, and the
                        // frame producer is tied to it.
                        val parentJob = t7.f_2.c(viewModel).coroutineContext[Job]
                        viewModel.previewJob = up.t1_2(parentJob)
                        viewModel.previewFrames =
                            dc.b_2.d(
                                -1,
                                FrameProducer(viewModel, null),
                                viewModel.previewJob,
                                t7.f_2.c(viewModel),
                            )
                        t7.f_2.c(viewModel).launch(block = PreviewStateTask(viewModel, null))
                        // lastFrameIndex is reset to -1 before FrameTask is launched, so frame
                        // counting restarts for this preview.
                        viewModel.lastFrameIndex = -1
                        viewModel.frameJob =
                            t7.f_2.c(viewModel).launch(block = FrameTask(viewModel, null))
                    }
                    return Unit
                }
            3 ->
                {
                    val activity = subject as IntentActivity

                    val intent = activity.intent
                    // An activity started without an intent does nothing here.
                    if (intent != null) { activity.handleIntent(intent, null) }
                    return Unit
                }
            4 ->
                {
                    val application = subject as PostItApplication

                    // The current settings are awaited first, so the tracked default note color is
                    // the stored one at app start.
                    val settings = application.settingsRepository.get().awaitCurrent()
                    application.analytics.get().trackAppStartDefaultNoteColor(settings.getDefaultNoteColor())
                    return Unit
                }
            5 ->
                {
                    val action = subject as TrelloDelayedAction

                    // delay is cancellable. If this coroutine is cancelled before delayMillis
                    // pass, onTimeout is never called.
                    delay(action.delayMillis)
                    action.listener.onTimeout()
                    return Unit
                }
            7 ->
                {
                    val fragment = subject as FeatureFlagsDeveloperSettingsFragment

                    (fragment.remoteConfig as RemoteConfigRepository).refresh(true)
                    return Unit
                }
            8 ->
                {
                    val fragment = subject as SurveyResultsDeveloperSettingsFragment

                    fragment.surveysRepository.deleteAllSurveyResults()
                    return Unit
                }
            9 ->
                {
                    val activity = subject as MainActivity
                    activity.refreshState()
                    return Unit
                }
            10 ->
                {
                    val presenter = subject as CaptureDetailsPresenter

                    // Both collections belong to the presenter and are refilled in place, so the
                    // view sees the same instances after a reload.
                    val capturePoints = presenter.capturePoints
                    val cornerRefinementPoints = presenter.cornerRefinementPoints

                    try {
                        val captureInteractor = presenter.interactor as CaptureDetailsInteractor
                        val cornerData = captureInteractor.loadCaptureData()
                        presenter.captureData = cornerData
                        // When there is no capture data, the details screen closes instead of
                        // rendering.
                        if (cornerData == null) {
                            val captureDetailsFragment = presenter.view() as CaptureDetailsFragment
                            closeCaptureDetails(captureDetailsFragment)
                        } else {
                            val notesCorners = cornerData.notes
                            // Both collections are cleared before refilling, so entries from an
                            // earlier load do not survive. A repeated note id in capturePoints
                            // keeps the points of the last note with that id.
                            cornerRefinementPoints.clear()
                            // Only notes accepted by NotePredicate(21) get their id into
                            // cornerRefinementPoints, while every note's points go into
                            // capturePoints.
                            for (corner in notesCorners.asSequence().filter(NotePredicate(21))) {
                                cornerRefinementPoints.add(corner.id)
                            }
                            capturePoints.clear()
                            for (corner in notesCorners) {
                                capturePoints.put(corner.id, corner.points)
                            }
                            presenter.render()
                        }
                    } catch (e: Exception) {
                        // Any Exception during loading is handed to these two calls, and then the
                        // details screen is closed, as on missing data.
                        j5.r_2.F(e)
                        zf.s_2.z(e)
                        val captureDetailsFragment = presenter.view() as CaptureDetailsFragment
                        closeCaptureDetails(captureDetailsFragment)
                    }
                    return Unit
                }
            11 ->
                {
                    val fragment = subject as LucidOcrPromptFragment

                    // collect suspends for as long as the events flow runs, so Unit is only
                    // returned after it completes.
                    fragment.viewModel.events.collect(ValueCollector(1, fragment))
                    return Unit
                }
            12 ->
                {
                    val controller = subject as FavoritesSetupController

                    val deviceBoardApps = controller.components
                    // The default app is the label found through LabelLoader. When that yields
                    // null, the package name of the entry chosen by nm.p_2.j0 from the list is
                    // used.
                    val defaultBoardApp =
                        (rp.m_2.O(rp.m_2.T(deviceBoardApps.asSequence(), LabelLoader(controller, 1))) as CharSequence?)
                            ?: nm.p_2.j0(deviceBoardApps).packageName
                    // AddManually opens manual setup and Cancelled finishes the controller. Any
                    // other result does nothing here.
                    when (controller.showSetupDialog(deviceBoardApps, defaultBoardApp)) {
                        FavoritesSetupDialogResult.AddManually -> {
                            val type = SetupMode.MANUAL
                            controller.showSetup(type)
                        }
                        FavoritesSetupDialogResult.Cancelled -> controller.finish()
                    }
                    return Unit
                }
            13 ->
                {
                    val service = subject as FavoritesWidgetService

                    val boardRepository = service.boardRepository as DefaultBoardRepository
                    return xp.g1_2.p(boardRepository.favoriteBoards())
                }
            14 -> {
                // The delay is 16 ms, about one frame at 60 Hz. The callback then receives the
                // current System.nanoTime, and its result is returned.
                delay(16L)
                @Suppress("UNCHECKED_CAST")
                val callback = subject as (Long) -> Any?
                return callback(System.nanoTime())
            }
            15 ->
                {
                    val worker = subject as CoroutineWorker

                    try {
                        // doWork's result completes the worker's future. Any Throwable from it,
                        // cancellation included, becomes the future's exception, so the future is
                        // completed either way.
                        worker.future.set(worker.doWork())
                    } catch (th: Throwable) {
                        worker.future.setException(th)
                    }
                    return Unit
                }
            16 ->
                {
                    val presenter = subject as CapturePresenter

                    val captureFragment = presenter.view() as CaptureFragment
                    // The overlay count is the label passed at construction. For example, a holder
                    // built with label 3 and kind 16 sets the count to 3.
                    captureFragment.overlay.count = label
                    return Unit
                }
            17 ->
                {
                    val cameraView = subject as CaptureCameraView

                    cameraView.events.h(CaptureRequested)
                    return Unit
                }
            18 -> {
                // The postponed enter transition starts one second after this body begins; nothing
                // else here waits on content.
                delay(1000L)
                (subject as FragmentActivity).supportStartPostponedEnterTransition()
                return Unit
            }
            19 ->
                {
                    val viewModel = subject as MiroOcrPromptViewModel

                    val board = viewModel.args.boardId
                    // coroutineScope returns the export's result only after every coroutine
                    // launched inside it finishes. A failure in any of them cancels the rest and
                    // is rethrown here.
                    return coroutineScope(
                        ExportTask(board, viewModel, null),
                    )
                }
            20 ->
                {
                    val fragment = subject as MiroOcrPromptFragment

                    fragment.viewModel.events.collect(ValueCollector(3, fragment))
                    return Unit
                }
            21 ->
                {
                    val fragment = subject as MainSettingsFragment

                    zf.s_2.k(fragment.lifecycle, Lifecycle.State.RESUMED)
                    val syncOptionsContract = fragment.syncOptionsContract
                    // The menu is anchored on the settings row tagged "sync-options".
                    // findViewWithTag returns null when no such row is present.
                    val syncOptionsRow =
                        fragment.binding.settingsList.findViewWithTag<View>("sync-options")
                    BaseSettingsFragment.showContractMenu(fragment, syncOptionsContract, syncOptionsRow)
                    return Unit
                }
            22 ->
                {
                    val fragment = subject as CapturesFragment

                    fragment.viewModel.captures.collect(ValueCollector(6, fragment))
                    return Unit
                }
            23 ->
                {
                    val source = subject as md.b_2

                    val preferences = xp.g1_2.r(source.c.b()) as v3.b_2?
                    return if (preferences != null) preferences.a() else nm.y_2.o
                }
            24 ->
                {
                    val repository = subject as RemoteConfigRepository

                    val appContext = repository.context.applicationContext
                    // The config sync task is handed off first, and then the repository is
                    // refreshed with false.
                    xp.g1_2.o(j5.r_2.z(appContext), ConfigSyncTask(2, null, 1))
                    repository.refresh(false)
                    return Unit
                }
            25 ->
                {
                    val it = subject as n4.b_2
                    return it.a.u()
                }
            26 ->
                {
                    val viewModel = subject as SyncOptionsViewModel

                    // The sync is requested at once through the view model's scheduler.
                    SyncScheduler.syncNow(viewModel.syncScheduler)
                    return Unit
                }
            27 ->
                {
                    val bitmap = subject as Bitmap
                    val color = label
                    // The target is a new bitmap with the source's width, height and config. The
                    // source itself is passed separately, and the label is the color to apply.
                    return NoteColorReplacer.replaceBackgroundColor(
                        bitmap,
                        color,
                        Bitmap.createBitmap(bitmap.width, bitmap.height, bitmap.config),
                    )
                }
            28 ->
                {
                    val loader = subject as NoteImageLoader

                    // The editor is awaited before the note is read, so the colors, version and
                    // bitmap below come from a ready editor.
                    loader.editor().awaitReady()
                    val color = loader.editor().note.selectedColor().argb
                    // When the selected color equals the detected one, no recoloring is needed and
                    // the note's own bitmap is returned, which may be null.
                    if (color == loader.editor().note.detectedColor().argb) {
                        return loader.editor().note.bitmap
                    }
                    // The cached result is reused only when both the note version and its source
                    // bitmap match what it was computed from.
                    if (loader.cachedVersion == loader.editor().note.version &&
                        loader.cachedSource == loader.editor().note.bitmap
                    ) {
                        return loader.cachedResult
                    }
                    // A note without a bitmap yields null.
                    val image = loader.editor().note.bitmap ?: return null
                    // The recoloring runs as an ExtrasHolder of kind 27 with the bitmap and
                    // selected color, under up.j0_2.a. Its result is cast to a nullable Bitmap.
                    return withContext(up.j0_2.a, ExtrasHolder(image, color, 27)) as Bitmap?
                }
            else ->
                {
                    val repository = subject as DefaultBoardRepository
                    val boards = xp.g1_2.l(repository.favoriteBoards())
                    // The favorite boards are collected through a CountingCollector that starts
                    // from a zero counter, uses 16 and forwards to the repository's ValueCollector
                    // of kind 9.
                    boards.collect(
                        CountingCollector(kotlin.jvm.internal.w_2(0), 16, ValueCollector(9, repository)),
                    )
                    return Unit
                }
        }
    }
}
