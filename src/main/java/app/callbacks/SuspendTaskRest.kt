/*
 * Runs one of several suspend bodies chosen by caseIndex, reading receiver, firstArg and secondArg
 * as the types that case needs and argument as the calling coroutine's scope or, in case 3, the
 * sink to fill. The crop cases hand a loading or cropping result to a view only while the scope is
 * active, and recycle the bitmap when it is not delivered. Other cases compute through MemoCache
 * and wrap the result read-only, copy a content uri into a sink, launch the review screen with a
 * shared-element transition, decode a bitmap, start widget updates, report camera errors, and
 * filter search items. Indices with no case return null.
 */
package app.callbacks

// The cases 0-5, 7, 8 and 10-12 of SuspendTask (crop loading, camera, import, widget and search work) whose classes
// are not in the build yet (CAPTURE, WIDGETS, LIBRARY); move each back into SuspendTask as its part lands.

import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Rect
import android.graphics.drawable.Icon
import android.net.Uri
import android.os.Build
import androidx.core.app.ActivityOptionsCompat
import androidx.core.app.ShareCompat
import cache.MemoCache
import app.camera.CameraError
import camera.CameraErrorType
import app.navigation.CaptureSource
import com.google.android.gms.internal.measurement.UiUtils
import com.quaranix.postit.PostItApplication
import com.quaranix.postit.R
import com.quaranix.postit.feature.capture.CaptureFragment
import com.quaranix.postit.feature.capture.camera.CaptureCameraView
import com.quaranix.postit.feature.widget.board.BoardWidgetProvider
import com.quaranix.postit.feature.widget.note.NoteWidgetProvider
import content.ContentFileReader
import content.EntryMatcher
import diagnostics.AppInfo
import diagnostics.ReportedException
import ids.NoteId
import images.BitmapDecoder
import importing.SearchFunctions
import importing.UriImporter
import intents.IntentFactory
import java.io.FileNotFoundException
import java.io.IOException
import java.util.Collections
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import links.DeepLinks
import loaders.CacheLoader
import notes.ListLoader
import notes.NoteQuery
import okio.BufferedSink
import okio.source
import options.DisplayOptions
import queries.QueryLoader
import review.ReviewRequest
import search.SearchItem
import shortcuts.ShortcutPublisher
import app.content.DeviceInfo
import app.content.ErrorReporter
import util.ShortcutType
import widgets.WidgetUpdateTask

/**
 * The three constructor values have no fixed type; each case casts them to its own, so a mismatch
 * throws ClassCastException.
 */
internal class SuspendTaskRest(var receiver: Any?, val firstArg: Any?, val secondArg: Any?, val caseIndex: Int) {
    /**
     * Returns Unit for the side-effect cases, the computed value for cases 2, 5, 11 and 12, and
     * null for 6, 9 and any index above 12.
     */
    suspend fun invoke(argument: Any?): Any? {
        when (caseIndex) {
            0 -> {
                val result = secondArg as CroppingResult
                // The result is delivered only when the scope is still active and viewRef still
                // yields a view.
                if ((argument as CoroutineScope).isActive) {
                    val task = firstArg as BitmapCroppingTask
                    val cropImageView = task.viewRef.get()
                    if (cropImageView != null) {
                        cropImageView.V = null
                        cropImageView.j()
                        val activity = cropImageView.L
                        if (activity != null) {
                            val uri = result.uri
                            val error = result.error
                            cropImageView.c()
                            cropImageView.d()
                            val sampleSize = cropImageView.N
                            val bitmap = cropImageView.w
                            if (bitmap != null) {
                                Rect(0, 0, bitmap.width * sampleSize, bitmap.height * sampleSize)
                            }
                            // The result's uri, error and sampleSize are passed on as they are,
                            // even when error is set.
                            activity.e(uri, error, result.sampleSize)
                        }
                        return Unit
                    }
                }
                // Reached only when the result was not delivered, so nothing else will show the
                // bitmap; a result without a bitmap is skipped by the safe call.
                result.bitmap?.recycle()
                return Unit
            }
            1 -> {
                val result = (secondArg as LoadingResult)
                if ((argument as CoroutineScope).isActive) {
                    val task = (firstArg as CropBitmapLoader)
                    val cropImageView = task.viewRef.get()
                    if (cropImageView != null) {
                        cropImageView.U = null
                        cropImageView.j()
                        val error = result.error
                        // Only an error-free result updates the view's rotation and flips and
                        // passes the bitmap on.
                        if (error == null) {
                            val rotation = result.rotation
                            cropImageView.x = rotation
                            cropImageView.z = result.flipHorizontally
                            cropImageView.A = result.flipVertically
                            cropImageView.h(result.bitmap, 0, result.uri, result.sampleSize, rotation)
                        }
                        val activity = cropImageView.K
                        if (activity != null) {
                            if (error == null) {
                                val options = activity.p
                                val targetAspectRatio = options.initialCropRect
                                if (targetAspectRatio != null) {
                                    // Applied only when initialCropRect is set and activity.q is
                                    // not null.
                                    activity.q?.let { it.p!!.i(targetAspectRatio) }
                                }
                                val options2 = activity.p
                                val guidelinesFrequency = options2.initialRotation
                                // g receives the difference between initialRotation and
                                // imageView.y; for example 270 and 90 give 180. When the two are
                                // equal, g is not called, and a value of 0 or less skips the step.
                                if (guidelinesFrequency > 0) {
                                    val imageView = activity.q
                                    if (imageView != null) {
                                        val currentGuidelines = imageView.y
                                        if (currentGuidelines != guidelinesFrequency) {
                                            imageView.g(guidelinesFrequency - currentGuidelines)
                                        }
                                    }
                                }
                                val options3 = activity.p
                                // With autoCrop set, the crop starts at once through activity.d()
                                // after the view is set up.
                                if (options3.autoCrop) {
                                    activity.d()
                                }
                                return Unit
                            }
                            // On a load error, the error goes to activity.e with no uri and a
                            // sample size of 1.
                            activity.e(null, error, 1)
                        }
                        return Unit
                    }
                }
                result.bitmap?.recycle()
                return Unit
            }
            2 -> {
                val repository = receiver as MemoCache
                val book = firstArg as NoteQuery
                val beverage = secondArg as DisplayOptions
                // The cache computes the value through a QueryLoader for this query and these
                // options; the value must be a Map and is returned as a read-only view.
                val result = repository.compute(QueryLoader(repository, book, beverage)).value
                return Collections.unmodifiableMap(result as Map<*, *>)
            }
            3 -> {
                val target = argument as BufferedSink
                val resolver: ContentResolver = (firstArg as ContentFileReader).contentResolver
                val file = secondArg as Uri
                // openInputStream can return null, and that case is turned into a
                // FileNotFoundException naming the uri.
                val stream = resolver.openInputStream(file) ?: throw FileNotFoundException(file.toString())
                // use closes the source after writeAll has drained it, even if writing fails; the
                // sink stays open for the caller.
                stream.source().use { target.writeAll(it) }
                return Unit
            }
            4 -> {
                val receiver = this.receiver as CaptureFragment
                // The camera preview, asserted non-null, is used for camera captures; otherwise
                // the import preview is used.
                val view = if (receiver.fromCamera) {
                    receiver.binding.capturePanel.cameraPreview!!
                } else {
                    receiver.binding.capturePanel.importPreview
                }
                val capturedNoteUuid = firstArg as NoteId
                val captureSource = secondArg as CaptureSource
                val noteName = view.transitionName
                val rect = Rect()
                view.getGlobalVisibleRect(rect)
                val rootLocation = IntArray(2)
                view.rootView.getLocationOnScreen(rootLocation)
                // getGlobalVisibleRect gives window coordinates, so adding the root view's screen
                // position makes them screen coordinates; a root at (0, 48) moves the rect 48
                // pixels down.
                rect.offset(rootLocation[0], rootLocation[1])
                val boardId = receiver.viewModel.boardId
                val boardVisibility = receiver.viewModel.boardVisibility

                // The request carries the note id, the capture source, the view's transition name,
                // the on-screen rect, and the board's id and visibility.
                val destination = ReviewRequest(capturedNoteUuid, captureSource, noteName, rect, boardId, boardVisibility)
                // The scene transition shares the preview under its transitionName, so the review
                // screen can animate from it.
                receiver.reviewLauncher.launch(
                    destination,
                    ActivityOptionsCompat.makeSceneTransitionAnimation(
                        receiver.requireActivity(), view, view.transitionName
                    )
                )
                return Unit
            }

            5 -> {
                val task2 = secondArg as Ref.ObjectRef<*>
                val task = firstArg as Ref.ObjectRef<*>
                val receiver = this.receiver as BitmapDecoder
                return try {
                    // The elements of the two refs are passed in the same order to both decoders;
                    // SDK 28 and above take decodeModern.
                    if (Build.VERSION.SDK_INT >= 28) BitmapDecoder.decodeModern(receiver, task.element, task2.element)
                    else BitmapDecoder.decodeLegacy(receiver, task.element, task2.element)
                } catch (e: IOException) {
                    ErrorReporter.report(e)
                    null
                }
            }
            7 -> {
                val manager = (argument as CoroutineScope)
                // Each widget id gets its own coroutine in the given scope, so the updates run
                // concurrently and this case returns without waiting; an empty array launches
                // nothing.
                for (widgetId in (firstArg as IntArray)) {
                    manager.launch(block = WidgetUpdateTask(secondArg as BoardWidgetProvider, widgetId, null, 0))
                }
                return Unit
            }
            8 -> {
                (argument as CoroutineScope).ensureActive()
                val error = (firstArg as CameraError)
                // Codes 1 to 5 map to named types; any other code, 0 included, becomes
                // UNSPECIFIED.
                val type = when (error.code) {
                    1 -> CameraErrorType.MAX_CAMERAS_IN_USE
                    2 -> CameraErrorType.CAMERA_IN_USE
                    3 -> CameraErrorType.OTHER_RECOVERABLE_ERROR
                    4 -> CameraErrorType.STREAM_CONFIG
                    5 -> CameraErrorType.CAMERA_DISABLED
                    else -> CameraErrorType.UNSPECIFIED
                }
                // For example, code 2 is reported as "Camera error CAMERA_IN_USE (2)".
                ErrorReporter.report(ReportedException("Camera error %s (%d)".format(type, error.code), null))
                // The camera view's callback must be the CaptureFragment, or the cast throws.
                val fragment = (secondArg as CaptureCameraView).callback as CaptureFragment
                fragment.onCameraError(type)
                return Unit
            }

            10 -> {
                val manager = (argument as CoroutineScope)
                // This is the same fan-out as case 7, with the note widget provider and 2 as the
                // last argument.
                for (widgetId in (firstArg as IntArray)) {
                    manager.launch(block = WidgetUpdateTask(secondArg as NoteWidgetProvider, widgetId, null, 2))
                }
                return Unit
            }

            11 -> {
                // The query is split at each single space, so runs of spaces yield empty pieces;
                // SearchFunctions(17) decides which pieces become terms.
                val words = (receiver as String).splitToSequence(' ')
                val terms = words.filter(SearchFunctions(17)).toList()
                // The map entries that EntryMatcher accepts for the terms are mapped by
                // SearchFunctions(18) into a set for membership tests.
                val matchingIds = (firstArg as Map<*, *>).entries.asSequence()
                    .filter(EntryMatcher(1, terms))
                    .map(SearchFunctions(18))
                    .toSet()
                @Suppress("UNCHECKED_CAST")
                val items = secondArg as List<SearchItem>
                val matches = ArrayList<SearchItem>()
                // Items keep their order from the input list, and duplicates of a matching id are
                // all kept.
                for (item in items) {
                    if (item.id in matchingIds) matches.add(item)
                }
                return matches
            }
            12 -> {
                val receiver = (this.receiver as MemoCache)
                // Each list in the cache's map is wrapped read-only, and so is the map that holds
                // them.
                val entries = (receiver.compute(CacheLoader(receiver, 4)).value as Map<*, *>).entries
                val groupedLists = Collections.unmodifiableMap(
                    entries.associate { it.key to Collections.unmodifiableList(it.value as List<*>) }
                )
                val mappingCache = firstArg as MemoCache
                val mapping = Collections.unmodifiableMap(
                    mappingCache.compute(CacheLoader(mappingCache, 3)).value as Map<*, *>
                )
                val listCache = secondArg as MemoCache
                // The loader starts with an empty list; the list it computes is returned
                // read-only.
                val collected = ArrayList<Any?>()
                return Collections.unmodifiableList(
                    listCache.compute(ListLoader(collected, listCache, groupedLists, mapping, 1)).value as List<*>
                )
            }
            else -> return null
        }
    }
}
