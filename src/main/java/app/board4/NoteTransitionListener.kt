package app.board4

import android.view.View
import androidx.transition.Transition
import androidx.transition.TransitionListenerAdapter
import app.geo.SyncId
import com.quaranix.postit.feature.board.BoardFragment

class NoteTransitionListener(
    private val fragment: BoardFragment,
    private val noteUuid: SyncId,
) : TransitionListenerAdapter() {

    private var noteView: NoteView? = null

    /**
     * A cancelled transition restores the note the same way a finished one does.
     */
    override fun onTransitionCancel(transition: Transition) {
        onTransitionEnd(transition)
    }

    override fun onTransitionEnd(transition: Transition) {
        noteView?.visibility = View.VISIBLE
    }

    override fun onTransitionStart(transition: Transition) {
        noteView = fragment.boardView?.noteViews?.get(noteUuid)
        // The real note is hidden during the transition; the note is looked up when the transition
        // starts.
        noteView?.visibility = View.INVISIBLE
    }
}
