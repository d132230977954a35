/*
 * Reacts to delayed messages posted by a BoardTouchHandler, so each one fires only if its delay
 * passes. Message 1 is a long press. It reads the controller's interaction and primary pointer,
 * then hit-tests the board at the down point. A NoteView starts a note drag: a DropPreviewView
 * becomes the board's cursor, the note moves to the top of its group, and it becomes the board's
 * selected note before the interaction switches to DraggingNote. Empty space opens the fragment's
 * new group prompt near the pointer, kept inside its container. Message 2 clicks the board.
 */
package app.board4

import android.os.Handler
import android.os.Message
import android.view.HapticFeedbackConstants
import android.view.View
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import app.binding.ActivityLayoutBinding
import androidx.transition.TransitionManager
import androidx.viewbinding.ViewBindings
import com.google.android.gms.internal.measurement.ViewGeometry
import com.quaranix.postit.R
import com.quaranix.postit.feature.board.BoardView

/**
 * Handles the delayed messages of a BoardView's touch handling: a long press on a note starts
 * dragging it, a long press on empty space shows the new group prompt, and message 2 clicks the board.
 */
class BoardDragHandler(
    val controller: BoardTouchHandler,
    val board: BoardView,
) : Handler.Callback {
    /**
     * Every path returns true, so each message counts as handled whether or not it changed
     * anything.
     */
    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            1 -> {
                val interaction = controller.interaction

                // The long press only acts from idle, so a drag or other interaction begun before
                // the delay ran out wins.
                if (interaction !is IdleInteraction) {
                    return true
                }

                val primaryPointer = controller.primaryPointer

                // If the finger lifted before the delay ran out, the long press does nothing.
                if (!primaryPointer.hasActivePointer()) {
                    return true
                }

                val downPoint = primaryPointer.downPoint
                // The hit test uses the down point rather than the current position, so the target
                // is what the finger first landed on.
                val view = ViewGeometry.findVisibleChildAt(board, downPoint.x, downPoint.y, Int.MAX_VALUE, 8)

                if (view is NoteView) {
                    val noteLayout = view.note

                    view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)
                    controller.beginPendingDrag(true)

                    val boardView = controller.boardView
                    val preview = DropPreviewView(view)
                    boardView.addView(preview)
                    preview.getHost().getRotationAnimator().animateTo(0.8f)
                    preview.getHost().getPrimaryAnimators().animateTo(1.5f, 1.5f)
                    // Making the preview the board's cursor view lets the drag draw it in place of
                    // the real note.
                    boardView.cursorView = preview

                    val groupBoard = boardView.board
                    // Only one note may be dragged at a time; a second long press while one is
                    // selected throws here.
                    if (groupBoard.selectedNote != null) {
                        throw IllegalArgumentException("A note is already being dragged")
                    }

                    groupBoard.dragHandler = null

                    // The pressed note must belong to a group, otherwise requireNotNull throws
                    // IllegalArgumentException.
                    val selectedGroup = requireNotNull(noteLayout.selected)

                    //
                    // Move group and note to top.
                    //

                    selectedGroup.state.uuid.let(groupBoard::bringGroupToFront)

                    // ... Z-order for group notes
                    val notes = selectedGroup.notes
                    require(noteLayout.selected === selectedGroup)
                    // Removing and re-adding moves the note to the end of the group's list, and
                    // each note in noteList then takes its index as its z-order.
                    notes.remove(noteLayout)
                    notes.add(noteLayout)
                    selectedGroup.noteList.forEachIndexed { i, note -> note.setZOrder(i) }

                    // The real note is hidden while the preview stands in for it. host keeps the
                    // group it came from, and selected is set to that group again after detaching
                    // so the lines below can still read it.
                    noteLayout.setHidden(true)
                    noteLayout.host = noteLayout.selected
                    selectedGroup.detachNote(noteLayout)
                    noteLayout.setSelected(selectedGroup)

                    groupBoard.selectedNote = noteLayout

                    // The board's selected group follows the note's group, which is the column
                    // highlighted as drop target below.
                    boardView.setSelectedGroup(noteLayout.selected?.state?.uuid)

                    controller.interaction = DraggingNote(noteLayout.state.uuid)

                    // If no view exists for the selected group, the drag starts without a hovered
                    // title.
                    val dropColumn = boardView.groupViews[boardView.selectedGroup]
                    if (dropColumn != null) {
                        dropColumn.noteView.titleView.apply {
                            dragHovered = true
                            // refreshDrawableState makes the title's drawables pick up the new
                            // hovered flag.
                            refreshDrawableState()
                        }
                    }

                    // Runs the drag update once right away instead of waiting for the next move
                    // event.
                    controller.updateDrag()
                    return true
                }
                else if (view == null) {
                    // A long press on empty space shows the new group prompt at the pointer position
                    board.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)

                    val boardFragment = board.fragment
                    // Current pointer position in board view coordinates; it is mapped into the
                    // container below and handed to the click listener.
                    val x = primaryPointer.x
                    val y = primaryPointer.y
                    val prompt = boardFragment.groupPopup
                    // Without a popup or a board view, a long press on empty space only gives
                    // haptic feedback.
                    if (prompt != null) {
                        val boundsView = prompt.canvas
                        val container = prompt.parentGroup
                        val point = prompt.lastPoint
                        val targetView = boardFragment.boardView
                        if (targetView != null) {
                            // Starting the delayed transition before the visibility changes below
                            // lets the fade animate them.
                            TransitionManager.beginDelayedTransition(container, prompt.fade)
                            // The popup layout is inflated from its stub only the first time. If
                            // either required child is absent, a NullPointerException names the
                            // missing resource.
                            if (prompt.binding == null) {
                                val root = prompt.stub.inflate()
                                val button = ViewBindings.findChildViewById<Button>(root, R.id.action_new_group)
                                val arrow = if (button != null) ViewBindings.findChildViewById<View>(root, R.id.arrow) else null
                                if (button == null || arrow == null) {
                                    val missingId = if (button == null) R.id.action_new_group else R.id.arrow
                                    val resourceName = root.resources.getResourceName(missingId)
                                    throw NullPointerException("Missing required view with ID: " + resourceName)
                                }
                                prompt.binding = ActivityLayoutBinding(root as ConstraintLayout, button, arrow, 6)
                            }

                            // Every later read of the binding goes through this accessor, which
                            // throws if the binding is still null.
                            fun binding(): ActivityLayoutBinding = prompt.binding
                                ?: throw UninitializedPropertyAccessException("lateinit property binding has not been initialized")

                            prompt.hidden = false
                            val root = binding().root as ConstraintLayout
                            root.visibility = View.VISIBLE
                            prompt.overlay.visibility = View.VISIBLE
                            (binding().caption as Button).setOnClickListener(ScrollOffsetClickListener(prompt, targetView, x, y))

                            // Topmost allowed position, in container coordinates
                            point.set(0f, boundsView.paddingTop.toFloat())
                            // The padded top of the canvas, mapped into container coordinates, is
                            // the highest point the popup may reach.
                            ViewGeometry.mapToAncestor(boundsView, point, container, 2)
                            val minY = point.y

                            point.set(x, y)
                            ViewGeometry.mapToAncestor(targetView, point, container, 2)
                            (binding().root as ConstraintLayout).measure(
                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                            )
                            val popup: View = binding().root as ConstraintLayout
                            // Centres the popup on the pointer and keeps it inside the container
                            // width. With a 1000 px container, a 200 px popup and the pointer at x
                            // 950, left is 850 and is clamped to 800; at x 50 it becomes 0.
                            val left = point.x - popup.measuredWidth / 2f
                            val containerWidth = container.width.toFloat()
                            popup.x = maxOf(0f, minOf(left, containerWidth - (binding().root as ConstraintLayout).measuredWidth))

                            val pointY = point.y
                            // The popup flips below the pointer when its top would reach minY.
                            // With minY 40, pointer y 150 and a 120 px popup, the top would be 30,
                            // so it flips.
                            if (pointY - (binding().root as ConstraintLayout).measuredHeight <= minY) {
                                // Not enough room above the pointer: place the prompt below it
                                val arrowView = binding().title as View
                                val params = arrowView.layoutParams as ConstraintLayout.LayoutParams
                                // The arrow is centred on the button's top edge, and -1 clears its
                                // old bottom-edge constraints.
                                params.topToBottom = -1
                                params.bottomToBottom = -1
                                params.topToTop = R.id.action_new_group
                                params.bottomToTop = R.id.action_new_group
                                arrowView.layoutParams = params
                                val popupView: View = binding().root as ConstraintLayout
                                val top = point.y
                                val containerHeight = container.height.toFloat()
                                // The popup's top sits at the pointer, clamped between minY and
                                // the container's bottom; if the popup is taller than the
                                // container, maxOf leaves it at minY.
                                popupView.y = maxOf(minY, minOf(top, containerHeight - (binding().root as ConstraintLayout).measuredHeight))
                                return true
                            }

                            val arrowView = binding().title as View
                            val params = arrowView.layoutParams as ConstraintLayout.LayoutParams
                            // The arrow is centred on the button's bottom edge, toward the pointer
                            // below the popup.
                            params.topToBottom = R.id.action_new_group
                            params.bottomToBottom = R.id.action_new_group
                            params.topToTop = -1
                            params.bottomToTop = -1
                            arrowView.layoutParams = params
                            val popupView: View = binding().root as ConstraintLayout
                            // The popup's bottom edge is placed at the pointer.
                            val top = point.y - popupView.measuredHeight
                            val containerHeight = container.height.toFloat()
                            popupView.y = maxOf(minY, minOf(top, containerHeight - (binding().root as ConstraintLayout).measuredHeight))
                            return true
                        }
                    }
                }

                // Any other view under the down point is ignored.
                return true
            }

            2 -> {
                board.performClick()
                return true
            }
        }

        return true
    }
}
