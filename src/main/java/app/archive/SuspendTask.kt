/*
 * Runs many small, unrelated coroutine bodies through one suspend lambda class, with the branch
 * picked by caseIndex. Each instance carries three things: caseIndex, a value that is the branch's
 * main input, and a scope that is its receiver or context object. invoke asks create for a fresh
 * copy and runs that copy's invokeSuspend once with a Unit result, so the instance that was
 * launched is never run itself. The branches cover several jobs: lifecycle hooks, MIME lookup,
 * export failure dialogs and export-state checks for Trello, Lucid and Miro, image writing and
 * blurring, database lookups, EXIF orientation, sampled bitmap decoding and memory-cache lookup.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.archive

import app.callbacks.w_2
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.ContentResolver
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.media.Image
import android.net.Uri
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import androidx.exifinterface.media.ExifInterface
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleCoroutineScopeImpl
import androidx.lifecycle.g0
import androidx.lifecycle.k0_2
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import app.analytics.AnalyticsTracker
import app.analytics.PendingWidgetEvent
import app.boards.BoardLookupTask
import app.camera.CaptureState
import app.capture.ImagePayload
import app.library.BoardEntryItem
import app.capture2.CaptureHost
import app.capture2.DemoCaptureView
import app.content.ErrorReporter
import app.content.GroupUuid
import app.content.MimeType
import app.database.DatabaseImpl
import app.dbutil.Transactions
import app.dialog.showDialog
import app.files.AndroidFileSystem
import app.ids.BoardUuid
import app.init.AppInitializer
import app.library.BoardOperations
import app.lucid.LucidExportError
import app.lucid.LucidExportFailed
import app.lucid.LucidExportInProgress
import app.lucid.LucidExportState
import app.lucid.LucidExportStates
import app.lucid.LucidExportSuccess
import app.mapping.RowMapper
import app.miro.MiroExportError
import app.miro.MiroExportFailed
import app.miro.MiroExportInProgress
import app.miro.MiroExportState
import app.miro.MiroExportStates
import app.miro.MiroExportSuccess
import app.miro.MiroExportTask
import app.miroteams.MiroTeamsTask
import app.navigation.Screenshot
import notedetails.NoteDetailsViewModel
import app.noteeditor.NoteEditorCoroutine
import app.notes2.BoardQuery
import app.notes2.BoardUuidAndName
import app.notes2.GroupMapper
import app.notes2.GroupQuery
import app.notes2.GroupRow
import app.notes2.NotesQuery
import app.queries.MapperTask
import app.results.ResultCollector
import app.sync.BitmapLoader
import app.sync.ImageLoader
import app.sync.LoadedImage
import app.sync.NoteMapperAdapter
import app.sync.NoteRepository
import app.sync.OrientedRequest
import app.trello.TrelloExportFailed
import app.trello.TrelloExportInProgress
import app.trello.TrelloExportState
import app.trello.TrelloExportStates
import app.trello.TrelloExportSuccess
import app.ui.DialogSpec
import app.ui.NavigationData
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.navigation.NavigationTargetFragment
import com.quaranix.postit.feature.capture.CaptureFragment
import com.quaranix.postit.feature.capture.camera.CaptureCameraView
import com.quaranix.postit.feature.lucid.export.LucidSelectFolderFragment
import com.quaranix.postit.feature.miro.export.MiroSelectTeamFragment
import com.quaranix.postit.feature.notedetails.debuginfo.NoteDetailsDebugInfoFragment
import com.quaranix.postit.feature.noteeditor.NoteEditorFragment
import com.quaranix.postit.feature.trello.export.TrelloExportFragment
import com.quaranix.postit.feature.widget.NotesWidgetProvider
import com.quaranix.postit.feature.widget.board.BoardWidgetProvider
import com.quaranix.postit.feature.widget.favorites.LargeFavoritesWidgetProvider
import com.quaranix.postit.feature.widget.note.NoteWidgetProvider
import java.io.File
import java.io.IOException
import java.util.Collections
import java.util.LinkedHashMap
import java.util.LinkedHashSet
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import okio.BufferedSink
import okio.buffer
import okio.sink
import oq.k_2
import w5.c_2
import app.outcome.d_2

/**
 * Extends SuspendLambda with arity 2, so it can be started as a two-argument suspend lambda whose
 * first argument may become the scope.
 */
class SuspendTask : SuspendLambda, Function2<Any?, Any?, Any?> {
    /**
     * Fixed at construction and copied into every task that create builds, so a task keeps its
     * branch for its whole life.
     */
    val caseIndex: Int
    /**
     * The type expected depends on caseIndex, for example a Uri for 4, a Bitmap for 19 and a
     * GroupUuid for the default branch; the wrong type fails at the branch's cast with
     * ClassCastException.
     */
    val value: Any?
    var scope: Any? = null

    /**
     * Leaves scope null; create fills it from the lambda argument for the cases listed there.
     */
    constructor(caseIndex: Int, value: Any?, completion: Continuation<Any?>?) : super(2, completion) {
        this.caseIndex = caseIndex
        this.value = value
    }

    /**
     * Used when scope is already known; caseIndex comes last here, which keeps this signature
     * distinct from the first constructor.
     */
    constructor(scope: Any?, value: Any?, completion: Continuation<Any?>?, caseIndex: Int) : super(2, completion) {
        this.caseIndex = caseIndex
        this.scope = scope
        this.value = value
    }

    /**
     * Pins caseIndex to 15, storing the board uuids in value and the transacter in scope, which is
     * where branch 15 casts them back from.
     */
    constructor(collection: Collection<*>, transacter: c_2, completion: Continuation<Any?>?) : super(2, completion) {
        this.caseIndex = 15
        this.value = collection
        this.scope = transacter
    }

    /**
     * Builds the task that actually runs. For example, a case 3 task started inside a
     * CoroutineScope gets that scope as its receiver, which lets branch 3 cancel its context.
     */
    override fun create(argument: Any?, completion: Continuation<*>): Continuation<Unit> {
        val continuation = completion as Continuation<Any?>
        val task = when (caseIndex) {
            // These tasks receive their scope as the lambda argument.
            3, 6, 7, 10, 12, 14, 23, 24 -> SuspendTask(caseIndex, value, continuation).also { it.scope = argument }
            // Case 15 is rebuilt through its own constructor, so value stays the collection and
            // scope stays the transacter.
            15 -> SuspendTask(value as Collection<*>, scope as c_2, continuation)
            else -> SuspendTask(scope, value, continuation, caseIndex)
        }
        return task as Continuation<Unit>
    }

    /**
     * The listed cases hand Unit to the caller whatever their branch returned; the rest pass the
     * branch result through, such as the Boolean of 10, 12 and 14 or the decoded bitmap of 26.
     */
    override fun invoke(argument: Any?, completion: Any?): Any? {
        val task = create(argument, completion as Continuation<*>) as SuspendTask
        return when (caseIndex) {
            1, 2, 3, 5, 6, 7, 9, 11, 13, 16, 17, 18, 20 -> {
                task.invokeSuspend(Result.success(Unit))
                Unit
            }
            23 -> {
                task.invokeSuspend(Result.success(Unit))
                throw NullPointerException()
            }
            else -> task.invokeSuspend(Result.success(Unit))
        }
    }

    /**
     * The result argument is never read, and every branch reads its inputs only from scope and
     * value.
     */
    override fun invokeSuspend(result: Result<Any?>): Any? = when (caseIndex) {
        // Wraps a fresh LinkedHashSet in a SetCollectorTask and passes that to the transacter's b;
        // the value it gets back is returned as an unmodifiable Set.
        0 -> {
            val transacter = scope as c_2
            Collections.unmodifiableSet(
                    transacter.b(SetCollectorTask(LinkedHashSet<Any?>(), value as MapperTask, transacter, 0)).value as Set<Any?>)
        }
        1 -> {
            (scope as g0).d(value as w_2)
            Unit
        }
        2 -> {
            (scope as g0).h(value as k0_2)
            Unit
        }
        // Only Lifecycle.State.DESTROYED ranks below INITIALIZED, so a destroyed lifecycle gets no
        // observer, and the coroutine context of the scope passed in is cancelled instead.
        3 -> {
            val scopeImpl = value as LifecycleCoroutineScopeImpl
            val lifecycle = scopeImpl.lifecycle
            if (lifecycle.currentState >= Lifecycle.State.INITIALIZED) {
                lifecycle.addObserver(scopeImpl)
            } else {
                (scope as CoroutineScope).coroutineContext.cancel(null)
            }
            Unit
        }
        // Returns null in two cases: when the provider reports no MIME type, and when the reported
        // string cannot be parsed. In the second case the IllegalArgumentException goes to
        // ErrorReporter and is not rethrown.
        4 -> {
            val type = (scope as BoardOperations).contentResolver.getType(value as Uri)
            if (type != null) {
                try {
                    MimeType.parse(type)
                } catch (e: IllegalArgumentException) {
                    ErrorReporter.report(e)
                    null
                }
            } else {
                null
            }
        }
        // Maps the failure reason's ordinal to the title and text of the dialog. Ordinals 0 and 1
        // share the generic message, 2 gives the logged-out or invalid-token one, and 3 gives
        // no-network; any other ordinal throws NoWhenBranchMatchedException.
        5 -> {
            scope as TrelloExportFragment
            val failure = value as TrelloExportFailed
            val dialog = DialogSpec()
            dialog.setTitle(
                    when (failure.reason.ordinal) {
                        0, 1 -> R.string.trelloExport_exportFailed_title
                        2 -> R.string.trelloExport_loggedOutError_title
                        3 -> R.string.common_noNetwork_title
                        else -> throw NoWhenBranchMatchedException()
                    })
            dialog.setText(
                    when (failure.reason.ordinal) {
                        0, 1 -> R.string.trelloExport_exportFailed_text
                        2 -> R.string.trelloExport_exportFailedWithInvalidToken_text
                        3 -> R.string.trelloExport_exportFailedWithNoNetwork_text
                        else -> throw NoWhenBranchMatchedException()
                    })
            showDialog(scope.errorDialog, dialog)
            // Runs after the dialog has been handed to showDialog.
            scope.clearExportInfo()
            Unit
        }
        // Kind 0 means the content is an android.media.Image, and only the bytes of its plane 0 go
        // to the sink; any other kind casts the content to k_2 and passes it to the sink's E.
        6 -> {
            scope as BufferedSink
            value as ImagePayload
            when (value.kind) {
                0 -> {
                    scope.write((value.content as Image).planes[0].buffer)
                }
                else -> {
                    scope.E(value.content as k_2)
                }
            }
            Unit
        }
        // Here scope is the BoardEntryItem given as the lambda argument, not a coroutine scope.
        7 -> {
            (value as CaptureHost).frameListener.onFrame(scope as BoardEntryItem)
            Unit
        }
        // Shrinks the bitmap to a tenth on each side, then blurs the small copy. For example,
        // 1920x1080 becomes 192x108. Integer division means a side under 10 pixels becomes 0,
        // which Bitmap.createBitmap rejects, so the source must be at least 10 pixels on each
        // side.
        8 -> {
            scope as Bitmap
            val outWidth = scope.width / 10
            val outHeight = scope.height / 10
            Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888).also {
                with(Canvas(it)) {
                    val src = scope
                    val dst = Rect(0, 0, outWidth, outHeight)
                    // A null source rect draws the whole bitmap scaled into dst, and
                    // FILTER_BITMAP_FLAG smooths the downscale.
                    drawBitmap(src, null, dst,
                            Paint(Paint.FILTER_BITMAP_FLAG))
                }
                // Both allocations are backed by the small bitmap. The blur writes to the output
                // allocation and is copied back, so the bitmap returned from also holds the
                // blurred pixels. ScriptIntrinsicBlur accepts radii up to 25, which 7.5 is within.
                with(RenderScript.create((value as DemoCaptureView).context)) {
                    val blurScript = ScriptIntrinsicBlur.create(
                            this,
                            Element.U8_4(
                                    this))
                    val inAllocation = Allocation.createFromBitmap(this, it)
                    val outAllocation = Allocation.createFromBitmap(this, it)
                    blurScript.setRadius(7.5f)
                    blurScript.setInput(inAllocation)
                    blurScript.forEach(outAllocation)
                    outAllocation.copyTo(it)
                    // Releases the native allocations, the script and the RenderScript context
                    // before the bitmap is returned.
                    outAllocation.destroy()
                    inAllocation.destroy()
                    blurScript.destroy()
                    destroy()
                }
            }
        }
        9 -> {
            (scope as NavigationTargetFragment).handleIntentData(value as NavigationData)
            Unit
        }
        // True once a Lucid export is idle or finished, whether it succeeded or failed; false
        // while it is loading or in progress. Any other state throws.
        10 -> {
            val state = scope as LucidExportState
            if (state == LucidExportStates.LOADING || state is LucidExportInProgress) {
                false
            } else if (state is LucidExportSuccess || state is LucidExportFailed || state == LucidExportStates.IDLE) {
                true
            } else {
                throw NoWhenBranchMatchedException()
            }
        }
        // Kind 11, the widget configuration count at start, is AppInitializer's.
        12 -> {
            // The same rule as case 10, applied to Miro export states.
            val state = scope as MiroExportState
            if (state == MiroExportStates.LOADING || state is MiroExportInProgress) {
                false
            } else if (state is MiroExportSuccess || state is MiroExportFailed || state == MiroExportStates.IDLE) {
                true
            } else {
                throw NoWhenBranchMatchedException()
            }
        }
        // Uses the same reason mapping as case 5, but with the Lucid strings; unlike case 5 it
        // clears no export info afterwards.
        13 -> {
            val errorDialog = (scope as LucidSelectFolderFragment).errorDialog
            val failure = value as LucidExportFailed
            val dialog = DialogSpec()
            dialog.setTitle(
                    when (failure.reason.ordinal) {
                        0, 1 -> R.string.lucidExport_exportFailed_title
                        2 -> R.string.lucidExport_loggedOutError_title
                        3 -> R.string.common_noNetwork_title
                        else -> throw NoWhenBranchMatchedException()
                    })
            dialog.setText(
                    when (failure.reason.ordinal) {
                        0, 1 -> R.string.lucidExport_exportFailed_text
                        2 -> R.string.lucidExport_exportFailedWithInvalidToken_text
                        3 -> R.string.lucidExport_exportFailedWithNoNetwork_text
                        else -> throw NoWhenBranchMatchedException()
                    })
            showDialog(errorDialog, dialog)
            @Suppress("UNUSED_VARIABLE")
            val unknownError = LucidExportError.UNKNOWN
            Unit
        }
        // The same rule as cases 10 and 12, applied to Trello export states.
        14 -> {
            val state = scope as TrelloExportState
            if (state == TrelloExportStates.LOADING || state is TrelloExportInProgress) {
                false
            } else if (state is TrelloExportSuccess || state is TrelloExportFailed || state == TrelloExportStates.IDLE) {
                true
            } else {
                throw NoWhenBranchMatchedException()
            }
        }
        // Pre-seeds one null entry per uuid, so the map keeps the input order and every requested
        // uuid is a key even if BoardLookupTask sets nothing for it. Duplicate uuids collapse into
        // one key.
        15 -> {
            val boardUuids = value as Collection<BoardUuid>
            val results = LinkedHashMap<BoardUuid, Any?>(boardUuids.size)
            for (boardUuid in boardUuids) {
                results[boardUuid] = null
            }
            Transactions.runInTransaction(scope as c_2, BoardLookupTask(16, results))
            // Returns a read-only view of the map that was filled inside the transaction.
            Collections.unmodifiableMap(results)
        }
        16 -> {
            (scope as AndroidFileSystem).fileManager.deleteFiles(
                    value as Collection<File>)
            Unit
        }
        // A TIMEOUT is reported only while the job in scope is active, so a job that was cancelled
        // or completed first sends nothing. A capture listener that is not a CaptureFragment fails
        // the cast.
        17 -> {
            if ((scope as Job).isActive) {
                ((value as CaptureCameraView).captureListener as CaptureFragment).onCaptureStateChanged(CaptureState.TIMEOUT)
            }
            Unit
        }
        // Shows the same kind of dialog as cases 5 and 13, with the Miro strings.
        18 -> {
            scope as MiroSelectTeamFragment
            val failure = value as MiroExportFailed
            val dialog = DialogSpec()
            dialog.setTitle(
                    when (failure.reason.ordinal) {
                        0, 1 -> R.string.miroExport_exportFailed_title
                        2 -> R.string.miroExport_loggedOutError_title
                        3 -> R.string.common_noNetwork_title
                        else -> throw NoWhenBranchMatchedException()
                    })
            dialog.setText(
                    when (failure.reason.ordinal) {
                        0, 1 -> R.string.miroExport_exportFailed_text
                        2 -> R.string.miroExport_exportFailedWithInvalidToken_text
                        3 -> R.string.miroExport_exportFailedWithNoNetwork_text
                        else -> throw NoWhenBranchMatchedException()
                    })
            showDialog(scope.errorDialog, dialog)
            // For an invalid token, launches MiroExportTask kind 17 first, then cancels the old
            // loadJob and stores the new job. This way loadJob always points at the newest load,
            // and MiroTeamsTask is then handed to the fragment's lifecycleScope through c.
            if (failure.reason == MiroExportError.INVALID_TOKEN) {
                val viewModel = scope.viewModel
                val job = viewModel.viewModelScope.launch(
                        block = MiroExportTask(viewModel, null, null, 17) as suspend CoroutineScope.() -> Unit)
                viewModel.loadJob.cancel(null)
                viewModel.loadJob = job
                scope.lifecycleScope.c(MiroTeamsTask(scope, null, null))
            }
            Unit
        }
        // Writes the bitmap to a temp PNG named note-details- followed by the note id. use closes
        // the stream even if compress throws. When compress returns false, the temp file is
        // deleted and null is returned in place of a Screenshot.
        19 -> {
            scope as NoteDetailsViewModel
            val file = scope.fileManager.createTempFile("note-details-" + scope.noteId, ".png")
            val format = Bitmap.CompressFormat.PNG
            value as Bitmap
            val compressed = file.sink().buffer().outputStream().use {
                value.compress(format, 80, it)
            }
            if (compressed) {
                Screenshot(file.name, format)
            } else {
                scope.fileManager.deleteTempFile(file)
                null
            }
        }
        // Finds the temp file from its name and deletes it.
        20 -> {
            val fileManager = (scope as NoteDetailsDebugInfoFragment).fileManager
            fileManager.deleteTempFile(fileManager.tempFileFromName(value as String))
            Unit
        }
        // Uses executeAsOne, so it expects the board row to exist, unlike the default branch,
        // which tolerates a missing row.
        21 -> {
            val boardQueries = ((scope as NoteDetailsDebugInfoFragment).database as DatabaseImpl).boardQueries
            val boardUuid = (value as BoardUuidAndName).boardUuid
            BoardQuery(boardQueries, boardUuid, MapperTask(26, boardQueries)).executeAsOne()
        }
        // Reports whether the screenshot's temp file still exists on disk.
        22 -> {
            scope as NoteDetailsDebugInfoFragment
            scope.fileManager.tempFileFromName(
                    (value as Screenshot).temporaryFileName).exists()
        }
        23 -> {
            scope as CoroutineScope
            throw NullPointerException()
        }
        // Launches both NoteEditorCoroutine kinds as children of the given scope, so cancelling
        // the scope stops both. The branch yields the Job of the second launch, which invoke
        // passes on.
        24 -> {
            scope as CoroutineScope
            val fragment = value as NoteEditorFragment
            scope.launch(block = NoteEditorCoroutine(fragment, null, 0) as suspend CoroutineScope.() -> Unit)
            scope.launch(block = NoteEditorCoroutine(fragment, null, 1) as suspend CoroutineScope.() -> Unit)
        }
        // Falls back to ORIENTATION_UNDEFINED in three cases: the resolver returns no stream,
        // reading throws IOException, or the file has no orientation tag. use closes the stream
        // either way.
        25 -> {
            var exifOrientation = ExifInterface.ORIENTATION_UNDEFINED
            try {
                val stream = (scope as ContentResolver).openInputStream((value as OrientedRequest).uri)
                if (stream != null) {
                    exifOrientation = stream.use {
                        ExifInterface(it).getAttributeInt(
                                ExifInterface.TAG_ORIENTATION,
                                ExifInterface.ORIENTATION_UNDEFINED)
                    }
                }
            } catch (e: IOException) {
                // An unreadable stream leaves the orientation undefined.
            }
            exifOrientation
        }
        // If either limit is set, reads the size first with inJustDecodeBounds, which decodes no
        // pixels and only fills outWidth and outHeight; with no limits it decodes at full size. If
        // the bounds decode fails, both sizes are -1, which already fits, so the sample size stays
        // 1.
        26 -> {
            val contentResolver = value as ContentResolver
            val loader = scope as BitmapLoader
            val options = loader.options
            if (loader.maxHeight != Int.MAX_VALUE || loader.maxWidth != Int.MAX_VALUE) {
                val boundsOptions = BitmapFactory.Options()
                boundsOptions.inJustDecodeBounds = true
                boundsOptions.inMutable = false
                BitmapLoader.decode(loader, contentResolver, loader.uri, boundsOptions)
                val uri = loader.uri
                val maxHeight = loader.maxHeight
                val maxWidth = loader.maxWidth
                val outWidth = boundsOptions.outWidth
                val outHeight = boundsOptions.outHeight
                // Doubles the sample size until the scaled bounds fit the limits.
                var sampleSize = 1
                while (true) {
                    // The divisor is the sample size, so each doubling halves the checked bounds
                    // on each side. For example, a 4000x3000 image with a 1000x1000 limit fails at
                    // sizes 1 and 2, and stops at 4 (1000x750), the first size that brings both
                    // sides within the limits.
                    val divisor = sampleSize
                    if (outWidth / divisor <= maxWidth && outHeight / divisor <= maxHeight) {
                        options.inSampleSize = sampleSize
                        break
                    }
                    sampleSize *= 2
                }
                // The loop wrote inSampleSize into the loader's own options object, so that value
                // stays on it after this decode.
                BitmapLoader.decode(loader, contentResolver, uri, options)
            } else {
                BitmapLoader.decode(loader, contentResolver, loader.uri, options)
            }
        }
        // Looks up the request itself first, then its fallback key if it has one; the branch
        // returns null when neither is cached.
        27 -> {
            val memoryCache = (scope as ImageLoader).memoryCache
            val request = value as BitmapLoader
            val cached = memoryCache.cache.get(request) as LoadedImage?
            if (cached == null) {
                if (request.hasFallback()) {
                    memoryCache.cache.get(request.fallback()) as LoadedImage?
                } else {
                    null
                }
            } else {
                cached
            }
        }
        // Loads the notes for the given uuid set and returns a read-only view of the map held in
        // the result's b.
        28 -> {
            val noteQueries = ((scope as NoteRepository).database as DatabaseImpl).noteQueries
            val uuids = value as Set<*>
            val query = NotesQuery(noteQueries, uuids, NoteMapperAdapter(RowMapper(28), 9, noteQueries))
            Collections.unmodifiableMap((query.execute(ResultCollector(1, query)) as d_2).b as Map<*, *>)
        }
        else -> {
            // Any caseIndex without a branch of its own lands here. executeAsOneOrNull gives null
            // for an unknown group uuid, and row?.value passes that null on.
            val groupQueries = ((scope as NoteRepository).database as DatabaseImpl).groupQueries
            val uuid = value as GroupUuid
            val row = GroupQuery(groupQueries, uuid, GroupMapper(GroupMapper(12))).executeAsOneOrNull() as GroupRow?
            row?.value
        }
    }
}
