/*
 * Keeps one debug section of the note screen live. It picks a database query by kind, turns it
 * into a flow of the single matching row or null, and feeds each emission to a DebugInfoCollector
 * built with the same kind, so the row type matches that collector's cast.
 */
package app.notedetails.debuginfo

import app.navigation.ScreenshotArguments
import com.quaranix.postit.feature.notedetails.debuginfo.NoteDetailsDebugInfoFragment
import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToOneOrNull
import app.fragment.requireArgs
import kotlinx.coroutines.Dispatchers

/**
 * Observes one kind of note debug data for [fragment] and renders it with [DebugInfoCollector].
 */
class DebugInfoCollectionCoroutine(
    private val fragment : NoteDetailsDebugInfoFragment,
    private val kind     : Int,
) {

    /**
     * Suspends while the caller's coroutine stays active, because the query flows re-emit on
     * database changes and do not finish. Kind 0 watches the note, 1 its OCR info, and any other
     * value its edits.
     */
    suspend fun collect() = when (kind) {
        0 -> renderSizeAndRotation()
        1 -> populateOcrInfo()
        else -> applyDigitalText()
    }

    private suspend fun applyDigitalText() {
        fragment.database.noteQueries
            .selectByNote(fragment.requireArgs<ScreenshotArguments>().uuid)
            .asFlow()
            .mapToOneOrNull(Dispatchers.IO)
            .collect(DebugInfoCollector(fragment, kind))
    }

    private suspend fun renderSizeAndRotation() {
        fragment.database.noteDao
            .watchByUuid(fragment.requireArgs<ScreenshotArguments>().uuid)
            .asFlow()
            .mapToOneOrNull(Dispatchers.IO)
            .collect(DebugInfoCollector(fragment, kind))
    }

    private suspend fun populateOcrInfo() {
        fragment.database.noteQueries
            .selectNoteOcrInfoForDebug(fragment.requireArgs<ScreenshotArguments>().uuid)
            .asFlow()
            .mapToOneOrNull(Dispatchers.IO)
            .collect(DebugInfoCollector(fragment, kind))
    }
}
