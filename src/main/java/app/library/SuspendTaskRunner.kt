/*
 * Runs one of several suspendable tasks chosen by caseIndex, casting argument to the type that
 * case expects and returning the task's result, or Unit when it has none. Cases include back-stack
 * popping, locked work on a shared object, cropping, traced note reclassification, per-note word
 * sets, debug info lookup, file URI to capture image and file existence checks. Any index outside
 * 0 to 12 starts a pending board capture. The companion's addWords does the word splitting for
 * case 8.
 */
package app.library

import app.crop.RegionCropper
import app.data.AppDatabaseImpl
import app.data.Diagnostics
import app.fragments.hostFragment
import app.fragments.popIfNeeded
import app.model.NoteDetailsArgs
import app.navigation.requireArgs
import app.notes.IndexedNote
import app.notes.NoteDetectionEntity
import app.state.ValueHolder
import app.sync.ImageUriRef
import app.text.isSeparator
import app.tracing.NoOpTrace
import app.tracing.Tracing
import com.quaranix.postit.capture.CaptureImage
import com.quaranix.postit.capture.NoteDetectionResult
import com.quaranix.postit.feature.board.BoardFragment
import com.quaranix.postit.feature.capture.camera.CaptureCameraView
import com.quaranix.postit.feature.library.LibraryFragment
import com.quaranix.postit.feature.notedetails.debuginfo.NoteDetailsDebugInfoFragment
import java.io.File
import java.io.IOException
import java.util.LinkedHashSet

class SuspendTaskRunner(
    val caseIndex: Int,
    val argument: Any?,
) {

    /**
     * A wrong argument type for the chosen case fails with ClassCastException at its first cast.
     */
    suspend fun run(): Any? {
        when (caseIndex) {
            0 -> {
                val fragment = argument as LibraryFragment
                fragment.hostFragment().parentFragmentManager.popIfNeeded()
                return Unit
            }
            1 -> {
                val cache = argument as d6.e_2

                // The whole step holds the argument's monitor, and each IOException is caught and
                // only sets a flag on the argument, so neither escapes; the second try still runs
                // after the first fails.
                synchronized(cache) {
                    if (!cache.z || cache.A) {
                        return Unit
                    }
                    try {
                        cache.K()
                    } catch (e: IOException) {
                        cache.B = true
                    }
                    try {
                        if (cache.w >= 2000) {
                            cache.N()
                        }
                    } catch (e: IOException) {
                        cache.C = true
                        cache.x = oq.b_2.b(oq.g())
                    }
                }

                return Unit
            }
            2 -> {
                val cropper = argument as RegionCropper

                return cropper.encodeCroppedRegion()
            }
            3 -> {
                val cameraView = argument as CaptureCameraView
                up.a0_2.k(cameraView.scope)
                return Unit
            }
            4 -> {
                return Unit
            }
            5 -> {
                val detection = argument as NoteDetectionEntity
                return NoteDetectionResult(detection.noteDetectionResult)
            }
            6 -> {
                val result = argument as NoteDetectionResult
                val factory = Tracing.factory
                // Without a trace factory a warning is logged and a no-op trace is used, so
                // reclassification still runs.
                val trace = if (factory != null) {
                    factory.newTrace("NoteDetectionResult", "reclassifyNotes", true)
                } else {
                    Diagnostics.warn("No implementation has been set yet")
                    NoOpTrace
                }
                // The trace ends exactly once: on failure the error is recorded, the trace ended
                // in finally and the exception rethrown; on success it ends after the try.
                try {
                    result.reclassifyNotes()
                } catch (e: Throwable) {
                    try {
                        trace.recordError(e)
                        throw e
                    } finally {
                        trace.end()
                    }
                }
                trace.end()
                return Unit
            }
            7 -> {
                val manager = argument as l6.p_2
                val delegate = manager.r
                if (delegate != null) {
                    val lifecycle = delegate.r
                    delegate.s.e(null)
                    val target = delegate.q
                    if (target is androidx.lifecycle.y_2) {
                        lifecycle.c(target)
                    }
                    lifecycle.c(delegate)
                }
                manager.r = null
                return Unit
            }
            8 -> {
                val notes = argument as List<IndexedNote>
                // Each uuid maps to the words of the note's text, when present, then its board
                // name, in first-seen order without duplicates; a repeated uuid keeps the later
                // note's set.
                return notes.associate { note ->
                    note.uuid to LinkedHashSet<String>().apply {
                        note.text?.addWords(this)
                        note.boardName.addWords(this)
                    }
                }
            }
            9 -> {
                val fragment = argument as NoteDetailsDebugInfoFragment
                val db = (fragment.database as AppDatabaseImpl).noteQueries
                val uuid = (fragment.requireArgs() as NoteDetailsArgs).uuid
                return db.selectDebugInfo(uuid).d()
            }
            10 -> {
                val imageRef = argument as ImageUriRef
                val uri = imageRef.uri
                // Only file URIs are accepted; another scheme or a null path throws
                // IllegalArgumentException naming the URI.
                require(uri.scheme == "file") { "Uri lacks 'file' scheme: $uri" }
                val path = requireNotNull(uri.path) { "Uri path is null: $uri" }
                return CaptureImage(File(path))
            }
            11 -> {
                val file = argument as File
                return file.exists()
            }
            12 -> {
                return argument as ValueHolder
            }
            else -> {
                // Any index not matched above, including negatives, lands here.
                val fragment = argument as BoardFragment
                fragment.startPendingCapture()
                return Unit
            }
        }
    }

    companion object {
        @JvmStatic
        fun String.addWords(words: LinkedHashSet<String>) {
            // end marks where the current word begins and start counts characters read, so the
            // separator just read sits at start - 1.
            var end = 0
            var start = 0
            // Split on separator characters and add each non-empty part
            for (c in this) {
                start++
                if (c.isSeparator()) {
                    // For "ab,,c" with ',' as a separator, the first comma has end 0 < 2 and adds
                    // "ab"; the second has end 3, start 4, so the empty gap is skipped.
                    if (end < start - 1) {
                        words.add(substring(end, start - 1))
                    }
                    end = start
                }
            }
            // The tail after the last separator is added only if non-empty, so an empty string
            // adds nothing.
            if (end <= length && end < length) {
                words.add(substring(end))
            }

        }
    }

}
