/*
 * Routes one board-screen callback, picked by the fixed case number, and casts the single argument
 * to the type that case expects. The cases toggle fullscreen chrome, create or remove groups,
 * launch a capture preview for an import, settle a pending OCR title drop, navigate up when a
 * dialog is canceled, and work out whether canvas content sits under the top bar. They read and
 * write state held on the fragment, such as its binding, board view, OCR job and pending title
 * drop.
 */
package app.board4

import android.graphics.PointF
import android.net.Uri
import android.view.View
import androidx.core.view.children
import androidx.core.view.isVisible
import app.analytics.AnalyticsTracker
import app.analytics.ImageOrientation
import app.navigation.Import
import app.ui2.ActionResult
import app.ui2.DialogEvent
import app.ui2.DialogResultCode
import app.content.ParcelableUuid2 as GroupUuid
import com.quaranix.postit.feature.board.BoardContainerFragment
import com.quaranix.postit.feature.board.BoardFragment
import kotlin.NoWhenBranchMatchedException
import kotlin.math.roundToInt

class BoardFragmentCallback(private val fragment: BoardFragment, private val caseId: Int) : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? {
        return when(caseId) {
            0 -> { p1 as Boolean

fragment.binding.plusButton.visibility = if (p1) View.GONE else View.VISIBLE
fragment.binding.cloudSyncStatus.visibility = if (p1) View.GONE else View.VISIBLE

// The inset is recomputed only when the fullscreen flag actually changes, not on every call.
if (fragment.isFullscreen != p1) {
    fragment.isFullscreen = p1
    fragment.updateTopInset()
}
Unit
 }
            1 -> { p1 as PointF

// Nothing happens while the board view or its board is missing, and the analytics event is sent
// before the group is created.
fragment.boardView?.board?.let {
    (fragment.analytics as AnalyticsTracker).trackBoardEmptyGroupCreated(ImageOrientation.ContextMenu)
    it.createGroup(it.defaultGroupName(fragment.requireContext()), p1)
}
Unit
 }
            // A failed OCR only drops the job reference here; the throwable is not used.
            2 -> { p1 as Throwable
fragment.ocrJob = null
Unit
 }
            3 -> { p1 as ActionResult

// The group is removed only on a positive answer, and the dialog data must be the group's uuid or
// the cast throws.
if (p1.action == DialogResultCode.POSITIVE) {
    fragment.boardView?.board?.removeGroup(p1.data as GroupUuid)
}
Unit
 }
            // A null Uri means nothing was picked, so no preview is launched.
            4 -> { p1 as Uri?

if (p1 != null) {
    fragment.capturePreviewLauncher.launch(Import(p1, fragment.boardUuid))
}
Unit
 }
            5 -> { p1 as ActionResult

// The first two result codes apply the pending title drop, the other two leave it waiting.
when (p1.action) {
    DialogResultCode.CANCELED, DialogResultCode.NEGATIVE -> {
        fragment.ocrJob?.cancel()
        fragment.ocrJob = null
        // Throws when no title drop is pending; the pending value is cleared before the rename, so
        // a second result of this kind also throws.
        val awaiting = fragment.awaitingOcrForTitleDrop ?: throw IllegalArgumentException("Required value was null.")
        fragment.awaitingOcrForTitleDrop = null
        val group = awaiting.group
        val note = awaiting.note

        // Renames the group to the note's display text, or passes null when the note has no text
        // entry.
        fragment.boardView?.renameGroup(group, fragment.boardViewModel.noteTexts[note]?.displayText)
    }
    DialogResultCode.NEUTRAL, DialogResultCode.POSITIVE -> {}
    else -> throw NoWhenBranchMatchedException()
}
Unit
 }
            6 -> { p1 as DialogEvent

if (p1 == DialogEvent.Canceled) {
    fragment.navigator.navigateUp()
}
Unit
 }
            else -> { p1 as View

if (fragment.isStarted()) {
    fragment.boardView?.let { canvas ->
        val canvasView = fragment.binding.canvasView
        val parent = fragment.parentContract as BoardContainerFragment
        val currentTopBar = parent.binding.appBar
        // Turns the top bar's bottom, measured from the canvas top, into content coordinates at
        // the current scale and scroll; for example, a bar bottom of 200 and a canvas top of 50
        // pass 150.
        val topEdge = canvasView.toContentY((currentTopBar.bottom - fragment.binding.canvasView.top).toFloat(), canvasView.currentScale, canvasView.scrollY)
        val topEdgePx = topEdge.roundToInt()
        // The child rectangle is reused as scratch space for each child's hit rect.
        val hit = canvas.childRect
        // Only visible children with nonzero alpha count, and one whose scrolled top lies above
        // the edge is enough to raise the switch.
        val obscured = canvas.children.any {
            if (it.alpha != 0f && it.isVisible) {
                it.getHitRect(hit)
                hit.top - canvas.scrollY < topEdgePx
            } else {
                false
            }
        }

        parent.updateSwitchElevation(obscured)
    }
}
// Unlike the other cases, this one returns true instead of Unit.
true
 }
        }
    }
}
