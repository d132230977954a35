/*
 * Implements one board job as a suspend lambda whose branch is picked by kind. The two
 * constructors fill the same untyped fields with different meanings, and invoke casts them back
 * according to kind, so a field's type depends on which constructor set it. The statistics
 * branches read counts from the fragment and board, then send or queue an analytics event. The
 * image branch decodes and resizes on the caller's dispatcher and hands the result to a
 * compression task.
 */
package app.board4

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.analytics.AnalyticsTracker2
import app.analytics.StatisticsEventAppender
import app.board.layout.GroupBoard
import graphics.BitmapUtils
import app.imaging.CompressBitmapTask
import app.io.ImageOptions
import app.util2.logEvent
import app.util2.logTrackedEvent
import com.quaranix.postit.feature.board.BoardFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

/**
 * Kinds 0 and 1 report board content statistics, kind 2 decodes, resizes and writes an image.
 */
class BoardCoroutine : suspend (CoroutineScope) -> Unit {
    /**
     * Selects the branch of invoke. The first constructor must be given 0 or 1, because any other
     * value reaches the image branch, which casts target to a compress format and payload to a
     * File.
     */
    val kind: Int
    val target: Any?
    val argument: Any?
    val payload: Any?
    val maxImageSize: Int
    val quality: Int

    /**
     * Statistics form: target holds the fragment and argument holds the group board, while
     * payload, maxImageSize and quality are set to null or 0 and left unused.
     */
    constructor(fragment: BoardFragment, groupBoard: GroupBoard, kind: Int) {
        this.kind = kind
        target = fragment
        argument = groupBoard
        payload = null
        maxImageSize = 0
        quality = 0
    }

    /**
     * Image form: kind is fixed at 2, payload is the source file, target is the output format and
     * argument is the image options.
     */
    constructor(
        file: File,
        maxImageSize: Int,
        format: Bitmap.CompressFormat,
        quality: Int,
        options: ImageOptions
    ) {
        kind = 2
        payload = file
        this.maxImageSize = maxImageSize
        target = format
        this.quality = quality
        argument = options
    }

    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            0 -> {
                val fragment = target as BoardFragment
                val groupBoard = argument as GroupBoard
                val analytics = fragment.analytics
                // Sums note counts across all groups; two groups holding 3 and 4 notes give
                // noteCount 7 and groupCount 2.
                var noteCount = 0
                groupBoard.groupsView.forEach {
                    val noteList = it.noteList
                    val notes = noteList.notes
                    val size = notes.size
                    noteCount += size
                }
                val groupCount = groupBoard.groupsView.size
                val size = fragment.boardViewModel.loadCaptures().size
                val analyticsImpl = analytics as AnalyticsTracker2
                // Only an explicit false stops the event here; otherwise it is either logged or
                // queued.
                if (analyticsImpl.isEnabled != false) {
                    // Without a tracker yet, the event is queued until one is available.
                    val tracker = analyticsImpl.tracker ?: synchronized(analyticsImpl.lock) {
                        // Checked again under the lock because the flag may change between the
                        // first check and taking the lock, and a disabled tracker drops the event.
                        // Both returns in this block leave invoke entirely.
                        if (analyticsImpl.isEnabled == false) return
                        analyticsImpl.tracker ?: run {
                            // The queued appender carries the same three counts plus a trailing 0
                            // that matches this branch's kind.
                            analyticsImpl.pendingEvents.add(
                                StatisticsEventAppender(IllegalArgumentException(), noteCount, groupCount, size, 0)
                            )
                            return
                        }
                    }
                    tracker.logEvent(
                        "Board-ContentStatistics",
                        "noteCount" to noteCount, "groupCount" to groupCount, "captureCount" to size
                    )
                }
            }

            // Same counting and queuing as kind 0; only the event name, the logTrackedEvent call
            // and the trailing 1 on the queued appender differ.
            1 -> {
                val fragment = target as BoardFragment
                val groupBoard = argument as GroupBoard
                val analytics = fragment.analytics
                var noteCount = 0
                groupBoard.groupsView.forEach {
                    val noteList = it.noteList
                    val notes = noteList.notes
                    val size = notes.size
                    noteCount += size
                }
                val groupCount = groupBoard.groupsView.size
                val size = fragment.boardViewModel.loadCaptures().size
                val analyticsImpl = analytics as AnalyticsTracker2
                if (analyticsImpl.isEnabled != false) {
                    // Without a tracker yet, the event is queued until one is available.
                    val tracker = analyticsImpl.tracker ?: synchronized(analyticsImpl.lock) {
                        if (analyticsImpl.isEnabled == false) return
                        analyticsImpl.tracker ?: run {
                            analyticsImpl.pendingEvents.add(
                                StatisticsEventAppender(IllegalArgumentException(), noteCount, groupCount, size, 1)
                            )
                            return
                        }
                    }
                    tracker.logTrackedEvent(
                        "BoardEdit-Completed",
                        "noteCount" to noteCount, "groupCount" to groupCount, "captureCount" to size
                    )
                }
            }

            else -> {
                val imageLocation = (payload as File).path
                val bitmapOptions = BitmapFactory.Options()
                bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888
                // Decoding and resizing run on whatever dispatcher invoked this lambda; only the
                // compression task is moved to Dispatchers.IO. ARGB_8888 asks the decoder for
                // 32-bit pixels.
                val originalImage = BitmapFactory.decodeFile(imageLocation, bitmapOptions)
                val clippedImage = BitmapUtils.resize(originalImage, maxImageSize)
                val compressFormat = target as Bitmap.CompressFormat
                val imageOptions = argument as ImageOptions
                withContext(
                    Dispatchers.IO,
                    CompressBitmapTask(clippedImage, compressFormat, quality, imageOptions)
                )
            }
        }
    }
}
