/*
 * Carries out the merge-groups confirmation for a group board, using the values captured for kind
 * 0. A shared Ref.BooleanRef makes the result usable only once. On confirmation, the source group
 * is looked up by uuid. If it holds exactly one note and no title note, that note alone is moved
 * into the target group; otherwise the title note is placed back in the source group and the whole
 * source group is merged into the target. In both cases the source group is then removed from the
 * board and the board bounds are recomputed. On refusal, only the moving group is reset.
 */
package app.board.layout

import app.content.ParcelableUuid2
import app.shape.offsetRect
import com.google.android.gms.internal.measurement.ViewGeometry
import kotlin.jvm.internal.Ref

/**
 * Function object holding up to five captured values; [kind] selects which board,
 * database or layout callback it performs.
 */
class BoardTransactionAction(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    @JvmField val third: Any?,
    @JvmField val fourth: Any?,
    @JvmField val fifth: Any?,
    @JvmField val kind: Int,
) : (Any?) -> Any? {

    override fun invoke(value: Any?): Any? {
        when (kind) {
            0 -> {
                // Result of the "merge groups" confirmation
                val called = first as Ref.BooleanRef
                val groupBoard = second as GroupBoard
                val sourceUuid = third as ParcelableUuid2
                val targetGroup = fourth as NoteGroup
                val movingGroup = fifth as NoteGroup
                val confirmed = value as Boolean
                // The flag is shared with whoever created this action, so a second invocation
                // throws.
                if (called.element) {
                    throw IllegalStateException("You cannot call the result twice")
                }
                called.element = true
                if (confirmed) {
                    val targetUuid = targetGroup.state.uuid
                    val groupsByUuid = groupBoard.groupsByUuid
                    val sourceGroup = groupsByUuid[sourceUuid]
                    // If the source group is missing from groupsByUuid, nothing happens: no move,
                    // no removal and no bounds update.
                    if (sourceGroup != null) {
                        val sourceFrame: Bounds = sourceGroup.frame
                        val noteList: NoteList = sourceGroup.noteList
                        val mergeTarget = groupsByUuid[targetUuid]
                        // A missing target group likewise makes the whole confirmation do nothing.
                        if (mergeTarget != null) {
                            // The single-note path needs exactly one note and no title note; any
                            // other combination falls through to the whole-group merge.
                            if (noteList.items.size == 1 && sourceGroup.state.titleNote == null) {
                                val noteToMove: OverlayController = noteList.items.single()
                                sourceGroup.detachNote(noteToMove)
                                val noteFrame: Bounds = noteToMove.frame
                                // The corners are saved before the offset so the code can tell
                                // afterwards whether the note actually moved.
                                val left = noteFrame.left
                                val top = noteFrame.top
                                val right = noteFrame.right
                                val bottom = noteFrame.bottom
                                val sourceLeft = sourceFrame.left
                                val targetFrame: Bounds = mergeTarget.frame
                                // The note is shifted by the gap between the source and target
                                // frame origins, for example a source left of 100 and a target
                                // left of 40 shift it right by 60.
                                noteFrame.offsetRect(sourceLeft - targetFrame.left, sourceFrame.top - targetFrame.top)
                                // Views and group listeners are updated only when the shift
                                // changed the frame, which is never the case when both origins are
                                // equal.
                                if (left != noteFrame.left || top != noteFrame.top || right != noteFrame.right || bottom != noteFrame.bottom) {
                                    val views = noteToMove.views
                                    if (views != null) {
                                        val size = views.size
                                        for (i in 0 until size) {
                                            views[i].bindNote(noteToMove)
                                        }
                                    }
                                    val noteGroup = noteToMove.selected
                                    if (noteGroup != null) {
                                        val listeners = noteGroup.listeners
                                        if (listeners != null) {
                                            val size = listeners.size
                                            for (i in 0 until size) {
                                                listeners[i].onGroupNoteChanged(noteGroup, noteToMove)
                                            }
                                        } else {
                                            // This branch runs only when listeners is null, so
                                            // there is nothing to iterate.
                                            for (listener in (listeners as ArrayList<GroupListener>?).orEmpty()) {
                                                listener.onGroupNoteChanged(noteGroup, noteToMove)
                                            }
                                        }
                                    }
                                }
                                // The note is added at the centre of its frame, measured after the
                                // shift.
                                mergeTarget.addNoteAt(noteToMove, ViewGeometry.centerX(noteFrame), ViewGeometry.centerY(noteFrame), true)
                                val groupBoardListener = groupBoard.listener
                                if (groupBoardListener != null) {
                                    // The snapshots are taken after the note has been detached and
                                    // re-added, so they show the state after the move, together
                                    // with the moved note's uuid.
                                    groupBoardListener.onNotesReordered(
                                        groupBoard,
                                        sourceGroup.createSnapshot(),
                                        mergeTarget.createSnapshot(),
                                        listOf(noteToMove.state.uuid),
                                    )
                                }
                            } else {
                                // Before the merge, the title note is reported to the board
                                // listener and the board view, given a view, and added to the
                                // source group at its horizontal centre with y set to 0.
                                val titleNote = sourceGroup.state.titleNote
                                if (titleNote != null) {
                                    val groupBoardListener = groupBoard.listener
                                    if (groupBoardListener != null) {
                                        groupBoardListener.onNoteGroupChanged(groupBoard, sourceGroup, null, titleNote)
                                    }
                                    val boardView = groupBoard.boardView
                                    if (boardView != null) {
                                        boardView.onGroupNoteChanged(sourceGroup, titleNote)
                                    }
                                    val boardViewForNote = groupBoard.boardView
                                    if (boardViewForNote != null) {
                                        boardViewForNote.attachNoteView(titleNote)
                                    }
                                    sourceGroup.addNoteAt(titleNote, ViewGeometry.centerX(sourceFrame), 0.0f, true)
                                }
                                mergeTarget.mergeGroup(sourceGroup)
                            }
                            // The source group is removed only after its notes have been handed
                            // over, in both paths.
                            groupBoard.removeGroup(sourceUuid)
                            // The removed group's elevation is set to one below the target's.
                            sourceGroup.elevation = mergeTarget.elevation - 1
                            // Bounds are recomputed last, so they no longer include the removed
                            // group.
                            groupBoard.updateBoardBounds()
                        }
                    }
                } else {
                    // On refusal the board is not changed; only the moving group is reset.
                    movingGroup.reset()
                }
                return Unit
            }
        }
        // Kinds other than 0 do nothing and return Unit.
        return Unit
    }
}
