/*
 * Turns raw touch events on the board into one of three interactions: dragging a whole group,
 * dragging a single note, or resizing a group. Each interaction is committed to the board model
 * when the gesture ends. onTouchEvent feeds both tracked pointers and waits until the primary
 * pointer passes the scaled touch slop. It then starts a group drag or a resize based on
 * touchedView, by way of beginPendingDrag. Every later move runs updateDrag, and ACTION_UP,
 * ACTION_CANCEL or loss of the primary pointer runs finishInteraction. The interaction,
 * touchedView and dragState fields are the shared state these methods read, and finishInteraction
 * ends by resetting them, removing the edge-scroll frame callback and releasing the parent
 * CanvasView.
 */
package app.board4

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.TypedValue
import android.view.Choreographer
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.PopupWindow
import androidx.core.content.getSystemService
import androidx.transition.Fade
import androidx.transition.TransitionSet
import com.google.android.gms.internal.measurement.ViewGeometry
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.canvasview.CanvasView
import com.quaranix.postit.feature.board.BoardView
import androidx.transition.TransitionManager
import androidx.dynamicanimation.animation.DynamicAnimation
import boardui.CaptureFields
import app.animation2.TrackedPoint
import viewutil.getScale
import viewutil.setScale
import app.board.layout.BoardTransactionAction
import app.board.layout.GroupState
import app.board.layout.NoteGroup
import app.board.layout.OverlayController
import app.board.layout.StateWithNotes
import app.callbacks.DialogButtonListener
import app.export3.DismissListener
import ocr.screens.MergeConfirmListener
import app.content.ErrorReporter
import app.content.ParcelableUuid2
import app.core.pxToMm
import app.core.DragTarget
import app.dialog.DialogBuilder
import interaction.InteractionState
import app.layout.LayoutHelpers
import app.geo.BoardGridMode
import app.shape.moveRectTo
import app.gesture.BoardGeometryUtils
import haptics.VibratorCompat
import app.support.AppUtils
import app.text.StringUtils
import app.ui2.SafeVibratorCompat
import app.ui2.SpringAnimator
import java.util.UUID

/**
 * Holds the gesture state for one BoardView. The handler is bound to the main looper, and
 * Choreographer.getInstance() returns the calling thread's choreographer, so the methods are meant
 * to run on the UI thread that delivers the touch events.
 */
class BoardTouchHandler(val boardView: BoardView) {

    /**
     * primaryPointer drives every drag and resize and decides when the gesture ends.
     * secondaryPointer only matters while a note is dragged, where its angle relative to the
     * primary pointer rotates the note.
     */
    val primaryPointer = TrackedPoint()
    val secondaryPointer = TrackedPoint()

    /**
     * IdleInteraction means no drag or resize is in progress. beginPendingDrag checks for it, and
     * finishInteraction sets it back.
     */
    var interaction: InteractionState = IdleInteraction
    /**
     * View under the initial touch. Once the slop is passed, onTouchEvent picks the kind of drag
     * from its type, and a null value on a quick tap lets finishInteraction post message 2.
     */
    var touchedView: View? = null
    /**
     * PENDING only while a group drag has posted the edge-scroll frame callback; finishInteraction
     * resets it to IDLE.
     */
    var dragState = DragState.IDLE

    /**
     * Uptime in milliseconds of the last down. finishInteraction compares it with longPressTimeout
     * to tell a tap from a long press.
     */
    var lastDownTime: Long = 0
    var lastUpTime: Long = 0

    /**
     * Vibrator wrapper used for haptic ticks when the drag target or the resized group's index
     * range changes; chosen in init.
     */
    val haptics: VibratorCompat
    /**
     * Width in pixels of the band along each canvas edge within which edgeScrollSpeed returns a
     * non-zero speed, converted from 80 dp in init.
     */
    val edgeMargin: Float
    /**
     * Speed that edgeScrollSpeed returns at or beyond the outer edge of the band, converted from
     * 600 dp in init.
     */
    val maxEdgeScrollSpeed: Float
    /**
     * Posted by beginPendingDrag when asked and removed in finishInteraction, so it only runs
     * between those two calls.
     */
    val frameCallback: Choreographer.FrameCallback =
        EdgeScrollFrameCallback(this, boardView)

    /**
     * The long-press timeout in milliseconds. A press released within this time after going down
     * is treated as a tap.
     */
    val longPressTimeout: Long = ViewConfiguration.getLongPressTimeout().toLong()

    /** The touch slop used for detecting whether a motion means the start of a drag. */
    val touchSlop: Int = ViewConfiguration.get(boardView.context).scaledTouchSlop

    /**
     * Posts to the main looper and routes messages to BoardDragHandler. Message 1 is removed when
     * a drag starts or ends and when the pointer moves over empty board; message 2 is posted after
     * a quick tap on empty space.
     */
    val handler = Handler(
        Looper.getMainLooper(),
        BoardDragHandler(this, boardView),
    )

    /**
     * Picks the vibrator wrapper and converts the edge-scroll sizes from dp to pixels for the
     * current display.
     */
    init {
        val context = boardView.context
        // The !! throws if the device reports no vibrator service.
        val vibrator = context.getSystemService<Vibrator>()!!

        // SafeVibratorCompat is used only on API level O_MR1 with one matching manufacturer
        // string. Every other device gets the plain VibratorCompat, and both are built with the
        // same argument 25.
        haptics = if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1 &&
            Build.MANUFACTURER.equals("samsung", ignoreCase = true)) {
            SafeVibratorCompat(25, vibrator)
        } else {
            VibratorCompat(25, vibrator)
        }

        // applyDimension scales dp by the display density, e.g. 80 dp at density 2.75 gives 220
        // px.
        edgeMargin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 80f, boardView.resources.displayMetrics,
        )
        maxEdgeScrollSpeed = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 600f, boardView.resources.displayMetrics,
        )
    }

    /**
     * Common setup for any drag or resize. Callers must set interaction only after this call,
     * because the check requires IdleInteraction. addFrameCallback is true for group drags, which
     * also get edge scrolling, and false for resizes.
     */
    fun beginPendingDrag(addFrameCallback: Boolean) {
        check(interaction is IdleInteraction)

        // The screen slop is divided by the board's horizontal scale, the same threshold
        // onTouchEvent uses, e.g. a slop of 24 at scaleX 2.0 gives 12.
        val threshold = touchSlop.toFloat() / boardView.scaleX
        primaryPointer.stepTowards(threshold)
        // Cancels any pending message 1 once a drag takes over.
        handler.removeMessages(1)
        // Stops the parent from intercepting the rest of this gesture. finishInteraction releases
        // it again.
        boardView.parent.requestDisallowInterceptTouchEvent(true)

        if (addFrameCallback) {
            dragState = DragState.PENDING
            Choreographer.getInstance().postFrameCallback(frameCallback)
        }

        // Each group view refreshes its handles once the drag is pending; finishInteraction does
        // the same when the drag ends.
        val entries = boardView.groupViews
        for (entry in entries.values) {
            entry.updateHandleState()
        }
    }

    /**
     * Starts dragging a whole group: the group is collapsed, raised and selected, then updateDrag
     * runs once so the first frame follows the pointer. The group must exist and must not already
     * be collapsed, otherwise requireNotNull or check throws.
     */
    fun startGroupDrag(groupUuid: ParcelableUuid2) {
        beginPendingDrag(true)

        // Set after beginPendingDrag, because that call checks that the interaction is still idle.
        interaction = DraggingGroup(groupUuid)

        val view = boardView
        val board = view.board
        val group = requireNotNull(board.groupsByUuid[groupUuid])

        check(!group.collapsed)

        // collapsed stays true for the whole drag; updateDrag and finishInteraction both check it.
        group.collapsed = true
        board.bringGroupToFront(groupUuid)
        view.setSelectedGroup(groupUuid)

        updateDrag()
    }

    /**
     * Ends the current interaction, commits its result to the board, then resets all shared state.
     * cancelled is read only in the IdleInteraction branch, where it stops a cancelled gesture
     * from counting as a tap. The three drag kinds are committed the same way whether the gesture
     * ended with ACTION_UP or ACTION_CANCEL.
     */
    fun finishInteraction(cancelled: Boolean) {
        val view = boardView
        val map = view.groupViews
        val fragment = view.fragment
        val board = view.board

        primaryPointer.activePointerId = MotionEvent.INVALID_POINTER_ID
        secondaryPointer.activePointerId = MotionEvent.INVALID_POINTER_ID

        val currentInteraction = interaction

        when (currentInteraction) {
            is DraggingGroup -> {
                val groupUuid = currentInteraction.uuid
                val group = requireNotNull(board.groupsByUuid[groupUuid])

                check(group.collapsed)

                // Expands the group again and clears its selected index before deciding whether it
                // merges.
                group.collapsed = false
                group.selectedIndex = -1

                // A group still marked selected is the merge target that updateDrag chose under
                // the pointer. When there is none, the drop is a plain move.
                val other = board.groupsView.find { it.selected }
                if (other != null) {
                    // A group can never be its own merge target.
                    check(other.state.uuid != groupUuid)

                    // The target's preview layout and selection flag are cleared before the merge
                    // runs or waits for confirmation.
                    other.reset()
                    other.selected = false

                    val wasCancelled = kotlin.jvm.internal.Ref.BooleanRef()
                    val action = BoardTransactionAction(wasCancelled, board, groupUuid, other, group, 0)
                    val bv = board.boardView
                    if (bv != null) {
                        // A dragged group holding a single note merges at once through
                        // action.invoke(true); larger groups need the user's confirmation first.
                        if (group.noteList.items.size == 1) {
                            action.invoke(true)
                        } else {
                            val nameA = group.state.name
                            val nameB = other.state.name
                            // Any open popup and title popup are dismissed before the dialog
                            // opens. The new dialog is then stored as titlePopup, so the next call
                            // dismisses it the same way.
                            val presenter = bv.popupHolder
                            (presenter.popupWindow as PopupWindow?)?.dismiss()
                            presenter.popupWindow = null
                            bv.titlePopup?.dismiss()
                            val dialog = DialogBuilder(bv.context, 0)
                            val params = dialog.params
                            // The message depends on which groups are named: both unnamed uses the
                            // plain text, one named inserts that name, and both named inserts both
                            // with the dragged group's name first.
                            val msg: CharSequence = when {
                                nameA == null && nameB == null -> bv.resources.getText(R.string.board_confirmMergeAnonymousGroups_text)
                                nameA != null && nameB == null -> bv.resources.getString(R.string.board_confirmMergeNamedGroupWithAnonymous_text, nameA)
                                nameA == null && nameB != null -> bv.resources.getString(R.string.board_confirmMergeAnonymousGroupWithNamed_text, nameB)
                                else -> bv.resources.getString(R.string.board_confirmMergeNamedGroups_text, nameA, nameB)
                            }
                            params.message = msg
                            // Dismissing, cancelling and confirming all route to the same action,
                            // with the values 1, 5 and 2 respectively.
                            params.dismissListener = DismissListener(1, action)
                            params.internalBottomText = bv.context.getText(R.string.general_cancel_action)
                            params.internalBottomGroup = DialogButtonListener(5, action)
                            val onClick = MergeConfirmListener(bv, 2, action)
                            params.topText = bv.context.getText(R.string.board_combineGroups_action)
                            params.internalTopGroup = onClick
                            val alert = dialog.build()
                            alert.show()
                            bv.titlePopup = alert
                        }
                    } else {
                        // Without a BoardView there is no dialog to show, so the merge runs at
                        // once.
                        action.invoke(true)
                    }

                    // The listener hears about the dragged group right away, even while a
                    // confirmation dialog is still open.
                    val listener = board.listener
                    if (listener != null) {
                        listener.onNoteChanged(board, StateWithNotes(group.state))
                    }
                } else {
                    // With no merge target, the board bounds are recomputed for the new position
                    // before the moved state is committed.
                    board.updateBoardBounds()
                    group.commitState(false)

                    val listener = board.listener
                    if (listener != null) {
                        listener.onNoteChanged(board, StateWithNotes(group.state))
                    }
                }
            }
            is DraggingNote -> {
                // Fades the view changes made below; GroupNameEditText views are excluded from the
                // fade.
                val transition = TransitionSet()
                transition.setOrdering(TransitionSet.ORDERING_TOGETHER)
                val fade = Fade(1)
                fade.excludeTarget(GroupNameEditText::class.java, true)
                transition.addTransition(fade)

                TransitionManager.beginDelayedTransition(view, transition)

                // A note drag requires the cursor preview view; checkNotNull throws otherwise.
                val preview = checkNotNull(view.cursorView)
                val placement = preview.placement
                val alreadyPlaced = placement.selected

                var createdTitleNote = false

                // The note's recognized text only matters when the drop lands on a group marked
                // dirty. updateDrag marks a group dirty when it attaches the note with
                // attachTitleNote.
                if (alreadyPlaced != null && alreadyPlaced.dirty) {
                    val ocrStatus = fragment.boardViewModel.noteTexts[placement.state.uuid]
                    val displayText = ocrStatus?.displayText

                    var awaitingOcr = false
                    // awaitingOcr is set when the note has no entry in noteTexts, which is also
                    // reported, or when its display text is null. A present but empty text falls
                    // through to the else branch instead.
                    if (displayText == null || displayText.isEmpty()) {
                        val existingStatus = fragment.boardViewModel.noteTexts[placement.state.uuid]
                        if (existingStatus == null) {
                            val exception = IllegalStateException("Note not found in the map")
                            ErrorReporter.report(exception)
                            awaitingOcr = true
                        } else if (existingStatus.displayText == null) {
                            awaitingOcr = true
                        }
                    }

                    // While the text is pending, the drop is parked. The fragment gets a delegate
                    // naming the target group and note and resumes waiting, and board.dragHandler
                    // is pointed at that group and placement.
                    if (awaitingOcr) {
                        val targetGroupUuid = placement.selected!!.state.uuid
                        val targetNoteUuid = placement.state.uuid
                        val dropDelegate = AwaitingOcrForTitleDrop(targetGroupUuid, targetNoteUuid)
                        fragment.awaitingOcrForTitleDrop = dropDelegate
                        fragment.resumeAwaitingOcr()
                        board.dragHandler = DragTarget(placement.selected!!, placement)
                    } else {
                        // Text that is present but blank sets createdTitleNote, which later brings
                        // the target group view to the front; non-blank text leaves it false.
                        createdTitleNote = displayText == null || displayText.isBlank()
                    }
                }

                val noteUuid = currentInteraction.uuid
                // The note being finalized must be the board's selectedNote and match this
                // interaction's uuid, otherwise checkNotNull or require throws.
                val noteView = checkNotNull(board.selectedNote)
                val targetFrame = noteView.frame
                require(noteUuid == noteView.state.uuid)

                // Clearing selectedNote first means later code reaches the note only through
                // noteView.
                board.selectedNote = null

                // originalHost is the group the note hovered last, as set by updateDrag, and is
                // null for a drop on empty board. host is the group stored on the note as its
                // host; the two differ when the note moved to another group.
                val originalHost = noteView.selected
                val host = checkNotNull(noteView.host)
                val originalRotation = noteView.rotation
                // wasDraggingOver is true only when board.dragHandler targets originalHost with
                // this very note as its overlay, as the awaiting-OCR branch above sets up.
                val wasDraggingOver = if (originalHost != null) {
                    val dragTargetGroup = board.dragHandler?.group
                    val dragTargetGroupUuid = dragTargetGroup?.state?.uuid
                    if (dragTargetGroupUuid == originalHost.state.uuid) {
                        val dragTargetOverlay = board.dragHandler?.overlay
                        dragTargetOverlay?.state?.uuid == noteView.state.uuid
                    } else {
                        false
                    }
                } else {
                    false
                }

                val finalGroup: NoteGroup
                val repositioned: Boolean

                // Dropped outside every group: a new one-note group is built and placed at the
                // centre point of the note's frame.
                if (originalHost == null) {
                    val dx = ViewGeometry.centerX(targetFrame)
                    val dy = ViewGeometry.centerY(targetFrame)

                    val newUuid = UUID.randomUUID()
                    val newUuidParcel = ParcelableUuid2(newUuid)
                    val listener = board.listener
                    // The default name needs a context from the listener. Without a listener the
                    // new group keeps a null name.
                    var defaultName: String? = null
                    if (listener != null) {
                        val ctx = listener.context
                        val defaultGroupName = ctx.getString(R.string.default_group_name)
                        val nameAlphabet = ctx.getString(R.string.common_groupNameAlphabet_misc)
                        defaultName = board.generateUniqueName(defaultGroupName, nameAlphabet)
                    }

                    val state = GroupState(newUuidParcel, defaultName, 1, 1, 0f, 0f, BoardGridMode.SNAP_TO_GRID, null, null)
                    val newGroup = NoteGroup(state, emptyList())
                    // The note is added at local (0, 0), then the group frame is moved to the
                    // note's centre point with moveRectTo.
                    newGroup.addNoteAt(noteView, 0f, 0f, true)

                    // The old edges are saved so that bounds listeners and the board view are told
                    // only when moveRectTo actually changed the frame.
                    val bounds = newGroup.frame
                    val oldLeft = bounds.left
                    val oldTop = bounds.top
                    val oldRight = bounds.right
                    val oldBottom = bounds.bottom

                    bounds.moveRectTo(dx, dy)

                    val newBounds = newGroup.frame
                    if (oldLeft != newBounds.left || oldTop != newBounds.top ||
                        oldRight != newBounds.right || oldBottom != newBounds.bottom) {
                        val bListeners = newGroup.listeners
                        val bListenerCount = bListeners.size
                        for (i in 0 until bListenerCount) {
                            bListeners[i].onGroupBoundsChanged(newGroup)
                        }
                        val groupBoard = newGroup.board
                        if (groupBoard != null) {
                            val groupBoardView = groupBoard.boardView
                            if (groupBoardView != null) {
                                groupBoardView.onGroupUpdated(groupBoard, newGroup)
                            }
                        }
                    }

                    // The new group is attached to the board and reported to the listener as
                    // added, not as changed.
                    board.attachGroup(newGroup)
                    val boardListener = board.listener
                    if (boardListener != null) {
                        boardListener.onNoteAdded(board, newGroup.createSnapshot())
                    }
                    finalGroup = newGroup
                    repositioned = false
                } else {
                    val existingGroup = originalHost
                    finalGroup = existingGroup
                    val currentBounds = existingGroup.frame
                    // A dirty host is the result of the attachTitleNote path in updateDrag.
                    if (existingGroup.dirty) {
                        // A drop parked for OCR changes nothing yet.
                        if (wasDraggingOver) {
                            repositioned = false
                        } else {
                            // Otherwise the listener gets the note with the group's current
                            // titleNote, the board view removes the note, the state is committed
                            // and the preview reset. repositioned is true so the drag rotation is
                            // not reapplied.
                            val titleNote = existingGroup.state.titleNote
                            val listener = board.listener
                            listener?.onNoteGroupChanged(board, existingGroup, noteView, titleNote)

                            val bv3 = board.boardView
                            bv3?.onNoteRemoved(board, noteView)
                            existingGroup.commitState(true)
                            existingGroup.reset()
                            repositioned = true
                        }
                    } else {
                        // Plain drop: the host's preview is reset and the note is added at its
                        // centre relative to the group's top-left, e.g. a centre of (120, 80) in a
                        // group starting at (100, 50) goes in at (20, 30).
                        existingGroup.reset()
                        val dx = ViewGeometry.centerX(targetFrame) - currentBounds.left
                        val dy = ViewGeometry.centerY(targetFrame) - currentBounds.top
                        existingGroup.addNoteAt(noteView, dx, dy, true)
                        repositioned = false
                    }
                }

                // Notes that stay ordinary members keep the rotation they had while dragged.
                if (!repositioned) {
                    finalGroup.layoutEngine.setNoteAngle(noteView, originalRotation)
                }

                // A parked OCR drop is not committed here.
                if (!wasDraggingOver) {
                    finalGroup.commitState(true)
                }

                // A note that stays in its host sends onNoteChanged, skipped while dragHandler
                // still targets this group. A note that moved to another group sends one
                // onNotesReordered with both snapshots and the note's uuid.
                if (finalGroup == host) {
                    val overlayUuid = board.dragHandler?.group?.state?.uuid
                    if (overlayUuid != finalGroup.state.uuid) {
                        board.listener?.onNoteChanged(board, finalGroup.createSnapshot())
                    }
                } else {
                    board.listener?.onNotesReordered(board, host.createSnapshot(), finalGroup.createSnapshot(), listOf(noteView.state.uuid))
                }

                board.updateBoardBounds()

                // The note leaves the dragged state: it has no host, is visible again, and the
                // group has no selected index.
                noteView.host = null
                noteView.setHidden(false)
                finalGroup.selectedIndex = -1

                val placedGroupUuid = placement.selected!!.state.uuid
                // getValue throws if the group the preview was placed into has no view in the map.
                val groupView = map.getValue(placedGroupUuid).noteView

                if (createdTitleNote) {
                    view.bringChildToFront(groupView)
                }

                // Swaps the preview for the real note view. The holder inside the group is placed
                // and turned to match the preview exactly, its animators return it to rest, and
                // the preview is removed.
                val dropPreview = view.cursorView
                if (dropPreview != null) {
                    val holderUuid = dropPreview.placement.state.uuid
                    val holder = groupView.noteViews[holderUuid]
                    if (holder != null) {
                        val holderViewAnimators = holder.getHost()

                        // Translation is the preview's centre relative to the group view's left
                        // and top, minus the holder's own centre.
                        holder.translationX = ViewGeometry.viewCenterX(dropPreview) - groupView.left - ViewGeometry.viewCenterX(holder)
                        holder.translationY = ViewGeometry.viewCenterY(dropPreview) - groupView.top - ViewGeometry.viewCenterY(holder)

                        val holderRotation = holder.rotation
                        // Adds the signed difference so the holder turns the shorter way. A
                        // normalized difference above 180 is shifted down by 360, e.g. 300 becomes
                        // -60.
                        val targetRotation = holder.rotation + AppUtils.normalizeDegrees(dropPreview.rotation - holderRotation).let { if (it > 180f) it - 360f else it }
                        holder.rotation = targetRotation
                        holder.alpha = dropPreview.alpha

                        setScale(holder, getScale(dropPreview))

                        // Each animator is driven toward its resting value. The highlight spring
                        // on ROTATION is created lazily and brings the holder back to the rotation
                        // it had before the jump.
                        val rotAnim = holderViewAnimators.getRotationAnimator()
                        rotAnim.animateTo(1.0f)

                        val bounceTarget = holderViewAnimators.getSecondaryAnimators()
                        bounceTarget.animateTo(0.0f, 0.0f)

                        val triDotAnims = holderViewAnimators.getPrimaryAnimators()
                        triDotAnims.animateTo(1.0f, 1.0f)

                        var highlight = holderViewAnimators.highlightAnimator
                        if (highlight == null) {
                            val animatorTarget = holderViewAnimators.target
                            val spring = DynamicAnimation.ROTATION
                            highlight = SpringAnimator(animatorTarget, spring)
                            holderViewAnimators.highlightAnimator = highlight
                        }
                        highlight.animateTo(holderRotation)
                    }

                    // The preview is removed and cleared, so the next note drag starts without
                    // one.
                    view.removeView(dropPreview)
                    view.cursorView = null
                }

                // When no drop is parked, the group's title view loses its hover and drop-target
                // states; with a parked drop they stay set.
                if (board.dragHandler == null) {
                    val titleView = groupView.titleView
                    titleView.dragHovered = false
                    titleView.refreshDrawableState()
                    titleView.titleDropTarget = false
                    titleView.refreshDrawableState()
                }

                // The group stays selected only when the drop left it dirty; otherwise selection
                // is cleared with null.
                val selectedGroup = placement.selected
                val selectedUuid = if (selectedGroup != null && selectedGroup.dirty) selectedGroup.state.uuid else null
                view.setSelectedGroup(selectedUuid)
            }
            is ResizingGroup -> {
                // The resize handle stored in bounds must still be set. It is cleared, then the
                // layout bounds are recomputed, committed and reported, and the board bounds are
                // updated.
                val groupUuid = currentInteraction.group.state.uuid
                val group = requireNotNull(board.groupsByUuid[groupUuid])
                val layoutBounds = group.bounds
                check(layoutBounds != null)
                group.bounds = null
                group.updateLayoutBounds()
                group.commitState(true)
                board.updateBoardBounds()

                val listener = board.listener
                listener?.onNoteChanged(board, group.createSnapshot())
            }
            IdleInteraction -> {
                // A gesture that never became a drag counts as a tap only if it was not cancelled,
                // was released within longPressTimeout of the down, and touched no view. In that
                // case message 2 is posted after the double-tap timeout. E.g. with a 400 ms
                // timeout, a down at 1000 and an up at 1300 qualify, but an up at 1500 does not.
                if (!cancelled && SystemClock.uptimeMillis() - lastDownTime < longPressTimeout) {
                    if (touchedView == null) {
                        handler.sendEmptyMessageDelayed(2, ViewConfiguration.getDoubleTapTimeout().toLong())
                    }
                }
            }
        }

        // Shared state is reset for every interaction kind, so the next gesture starts from idle.
        interaction = IdleInteraction
        touchedView = null
        handler.removeMessages(1)
        // The cast requires the board's parent to be a CanvasView. Flinging is enabled and
        // interception allowed again, undoing the request from beginPendingDrag.
        val canvasView = boardView.parent as CanvasView
        canvasView.flingEnabled = true
        canvasView.requestDisallowInterceptTouchEvent(false)
        dragState = DragState.IDLE
        // Stops edge scrolling; for a resize, no callback was posted, so there is nothing to
        // remove.
        Choreographer.getInstance().removeFrameCallback(frameCallback)

        for (entry in map.values) {
            entry.updateHandleState()
        }
    }

    /**
     * Applies one pointer step to the current interaction. It is called on each move while not
     * idle and once when a drag starts. Each branch uses the primary pointer's movement since its
     * previous point, converted from pixels with pxToMm before it touches the model.
     */
    fun updateDrag() {
        val view = boardView
        val map = view.groupViews
        val board = view.board
        val currentInteraction = interaction

        if (currentInteraction == IdleInteraction) {
            return
        }

        val primary = primaryPointer

        if (currentInteraction is DraggingGroup) {
            // Find the topmost group under the pointer to merge into
            var targetHost: NoteGroupView? = null
            var topZ = 0f
            // Children are scanned from the last drawn to the first. The first hit is taken, and a
            // later one replaces it only with a strictly greater z, so on equal z the later-drawn
            // group wins. The dragged group and groups not on the board are skipped.
            for (i in view.childCount - 1 downTo 0) {
                val child = view.getChildAt(i)
                if (child is NoteGroupView) {
                    if (child.groupUuid() != currentInteraction.uuid && board.containsGroup(child.groupUuid()) &&
                        ViewGeometry.isOnDrawnView(child, primary.x, primary.y) &&
                        (targetHost == null || child.z > topZ)) {
                        topZ = child.z
                        targetHost = child
                    }
                }
            }

            // currentHost is the view of the group still marked selected from the last step. A
            // different target gives a haptic tick, including entering or leaving empty space, but
            // null to null does not.
            val currentHost = map.values.find { it.noteView.group.selected }?.noteView
            if (targetHost !== currentHost) {
                haptics.vibrate(128)
            }

            val groupUuid = currentInteraction.uuid
            val dx = pxToMm(view.resources, BoardGeometryUtils.pointerDeltaX(primary.previousPoint, primary))
            val dy = pxToMm(view.resources, BoardGeometryUtils.pointerDeltaY(primary.previousPoint, primary))
            val targetUuid = targetHost?.groupUuid()

            val group = requireNotNull(board.groupsByUuid[groupUuid])
            val groupBounds = group.frame
            val emptyNoteList = group.noteList
            check(group.collapsed)
            require(targetUuid != groupUuid)

            // Moves the dragged group by the converted pointer delta.
            group.translate(dx, dy)

            // Only the group under the pointer ends up selected. When the dragged group has a
            // single note, a group that loses selection also has its preview reset.
            for (noteGroup in board.groupsView) {
                val isHost = noteGroup.state.uuid == targetUuid
                if (emptyNoteList.items.size == 1 && !isHost && noteGroup.selected) {
                    noteGroup.reset()
                }
                noteGroup.selected = isHost
            }

            // A single-note group previews as a note dropped into the target. Its centre is mapped
            // into the target's local frame and passed to moveNote, e.g. a centre x of 10 in a
            // group at left 200 over a target at left 150 gives 60.
            if (emptyNoteList.items.size == 1 && targetUuid != null) {
                val targetGroup = requireNotNull(board.groupsByUuid[targetUuid])
                val targetBounds = targetGroup.frame
                val draggedNote = emptyNoteList.first()
                val newX = ViewGeometry.centerX(draggedNote.frame) + groupBounds.left - targetBounds.left
                val newY = ViewGeometry.centerY(draggedNote.frame) + groupBounds.top - targetBounds.top

                val width = LayoutHelpers.noteWidth(draggedNote)
                val height = LayoutHelpers.noteHeight(draggedNote)

                targetGroup.reloadState()
                targetGroup.layoutEngine.moveNote(null, newX, newY, width, height)
            }

            val groupEntry = map.getValue(groupUuid)
            val groupView = groupEntry.noteView
            // setFramed gets false only for a single-note group hovering over a target.
            groupView.setFramed(targetHost == null || groupView.group.noteList.items.size != 1, true)
        } else if (currentInteraction is DraggingNote) {
            // The preview's offset carries the note's board position. It moves by the pointer
            // delta, then the preview is recentred on it.
            val preview = checkNotNull(view.cursorView)
            val animators = preview.getHost()
            val offset = preview.offset
            val placement = preview.placement

            val oldX = primary.previousPoint
            val oldY = primary.previousPoint
            val dx = pxToMm(view.resources, BoardGeometryUtils.pointerDeltaX(oldX, primary))
            val dy = pxToMm(view.resources, BoardGeometryUtils.pointerDeltaY(oldY, primary))
            offset.offset(dx, dy)
            BoardView.centerCursor(preview)

            val currentPlaced = placement.selected
            val noteUuid = currentInteraction.uuid

            val noteX = offset.x
            val noteY = offset.y

            val selectedNote = checkNotNull(board.selectedNote) { "There is no note being dragged" }
            val noteFrame = selectedNote.frame
            require(selectedNote.state.uuid == noteUuid) { "The note isn't being dragged" }

            val previousWidth = selectedNote.width
            val previousGroup = selectedNote.selected

            // Find group to drop into
            var hoverTargetGroup: NoteGroup? = null
            // Every group is tested and the last match in groupsView order wins. With a BoardView,
            // the hit box is the frame widened by CaptureFields.groupPadding on each side, and if
            // that misses, isInsideGroup decides. Without a BoardView only the plain frame counts.
            for (ng in board.groupsView) {
                val bv = board.boardView
                val hit = if (bv != null) {
                    val frame = ng.frame
                    val margin = CaptureFields.groupPadding
                    if (noteX <= frame.right + margin.right && frame.left - margin.left <= noteX &&
                        noteY <= frame.bottom + margin.bottom && frame.top - margin.top <= noteY) {
                        true
                    } else {
                        bv.isInsideGroup(noteX, noteY, ng, null)
                    }
                } else {
                    ViewGeometry.contains(ng.frame, noteX, noteY)
                }
                if (hit) {
                    hoverTargetGroup = ng
                }
            }

            val targetGroup = hoverTargetGroup
            // Still over the same group: if isInsideGroup accepts the point for this note, the
            // note is attached with attachTitleNote and the group marked dirty. Otherwise any
            // earlier attach is undone and the layout moves a slot to the note's local position.
            if (targetGroup == selectedNote.selected) {
                val hitHost = if (targetGroup != null) {
                    val bv = board.boardView
                    bv != null && bv.isInsideGroup(noteX, noteY, targetGroup, selectedNote)
                } else {
                    false
                }

                if (hitHost) {
                    // The focusedNote check stops the attach from repeating on every move.
                    if (targetGroup!!.focusedNote !== selectedNote) {
                        targetGroup.reset()
                        board.attachTitleNote(targetGroup, selectedNote)
                        targetGroup.dirty = true
                    }
                } else {
                    if (targetGroup != null && targetGroup.focusedNote === selectedNote) {
                        targetGroup.reloadState()
                    }
                    if (targetGroup != null) {
                        val hostBounds = targetGroup.frame
                        val localX = noteX - hostBounds.left
                        val localY = noteY - hostBounds.top
                        val nWidth = LayoutHelpers.noteWidth(selectedNote)
                        val nHeight = LayoutHelpers.noteHeight(selectedNote)
                        targetGroup.reloadState()
                        targetGroup.layoutEngine.moveNote(null, localX, localY, nWidth, nHeight)
                    }
                }
            } else {
                // A new hover target: the old host's preview is reset and the note's group is
                // switched, possibly to null. The new group gets the same attach-or-place choice
                // and is brought to the front.
                selectedNote.selected?.reset()
                selectedNote.setSelected(targetGroup)
                if (targetGroup != null) {
                    val bv = board.boardView
                    if (bv != null && bv.isInsideGroup(noteX, noteY, targetGroup, selectedNote)) {
                        board.attachTitleNote(targetGroup, selectedNote)
                        targetGroup.dirty = true
                    } else {
                        val hostBounds = targetGroup.frame
                        val localX = noteX - hostBounds.left
                        val localY = noteY - hostBounds.top
                        val nWidth = LayoutHelpers.noteWidth(selectedNote)
                        val nHeight = LayoutHelpers.noteHeight(selectedNote)
                        targetGroup.reloadState()
                        targetGroup.layoutEngine.moveNote(null, localX, localY, nWidth, nHeight)
                    }
                    board.bringGroupToFront(targetGroup.state.uuid)
                }
            }

            // The old edges are kept so that note views are rebound and the host's listeners
            // notified only when the frame really moved.
            val oldNoteBoundsLeft = noteFrame.left
            val oldNoteBoundsTop = noteFrame.top
            val oldNoteBoundsRight = noteFrame.right
            val oldNoteBoundsBottom = noteFrame.bottom

            noteFrame.moveRectTo(noteX, noteY)

            if (oldNoteBoundsLeft != noteFrame.left || oldNoteBoundsTop != noteFrame.top ||
                oldNoteBoundsRight != noteFrame.right || oldNoteBoundsBottom != noteFrame.bottom) {

                val noteViews = selectedNote.views
                if (noteViews != null) {
                    for (i in 0 until noteViews.size) {
                        (noteViews[i] as NoteView).bindNote(selectedNote)
                    }
                }

                val targetNote = selectedNote.selected
                if (targetNote != null) {
                    val listeners = targetNote.listeners
                    for (i in 0 until listeners.size) {
                        listeners[i].onGroupNoteChanged(targetNote, selectedNote)
                    }
                }
            }

            // A host change vibrates at maximum amplitude. Within the same host, a width change
            // vibrates only in a layout other than FREE_FORM.
            val newGroupHost = selectedNote.selected
            if (newGroupHost !== previousGroup) {
                val bv = board.boardView
                if (bv != null) {
                    bv.vibrator.vibrate(VibrationEffect.MAX_AMPLITUDE)
                }
            } else if (selectedNote.width != previousWidth) {
                val noteHost = newGroupHost?.layoutType
                val inGridLayout = if (noteHost != null) {
                    noteHost != BoardGridMode.FREE_FORM
                } else {
                    false
                }
                if (inGridLayout) {
                    val bv = board.boardView
                    if (bv != null) {
                        bv.vibrator.vibrate(128)
                    }
                }
            }

            val secondary = secondaryPointer
            // With a second finger down, the preview turns by the change in angle between the two
            // pointers, from previous to current points, in degrees. The note's model rotation is
            // then set from the preview's total in radians; a change of 0.1 rad adds about 5.73
            // degrees.
            if (secondary.hasActivePointer()) {
                val currentAngle = BoardGeometryUtils.angleBetween(primary, secondary)
                val previousAngle = BoardGeometryUtils.angleBetween(oldX, secondary.previousPoint)
                val deltaDegrees = Math.toDegrees((currentAngle - previousAngle).toDouble()).toFloat()
                preview.rotation = preview.rotation + deltaDegrees

                val targetRotation = preview.rotation
                val radians = Math.toRadians(targetRotation.toDouble()).toFloat()

                val theNoteBeingDragged = checkNotNull(board.selectedNote) { "There is no note being dragged" }
                require(theNoteBeingDragged.state.uuid == noteUuid) { "The note isn't being dragged" }
                theNoteBeingDragged.setRotation(radians)
            }

            val newPlaced = placement.selected
            // When the placed group changes, the old group's title view loses its hover and
            // drop-target states and the new one gains hover.
            if (currentPlaced !== newPlaced) {
                if (currentPlaced != null) {
                    val previousEntry = map[currentPlaced.state.uuid]
                    if (previousEntry != null) {
                        val titleView = previousEntry.noteView.titleView
                        titleView.dragHovered = false
                        titleView.refreshDrawableState()
                        titleView.titleDropTarget = false
                        titleView.refreshDrawableState()
                    }
                }

                if (newPlaced != null) {
                    val newEntry = map[newPlaced.state.uuid]
                    if (newEntry != null) {
                        val titleView = newEntry.noteView.titleView
                        titleView.dragHovered = true
                        titleView.refreshDrawableState()
                    }
                }
            }

            // titleDropTarget mirrors the placed group's dirty flag on every step, not only on
            // changes.
            if (newPlaced != null) {
                val targetBoardNoteLayout = map[newPlaced.state.uuid]
                if (targetBoardNoteLayout != null) {
                    val nameView = targetBoardNoteLayout.controller
                    nameView.titleDropTarget = newPlaced.dirty
                    nameView.refreshDrawableState()
                }
            }

            val isDirty = newPlaced != null && newPlaced.dirty
            // Over a dirty group the preview animates to rotation target 0 and primary scale 0.25;
            // otherwise to 0.8 and 1.5.
            if (isDirty) {
                animators.getRotationAnimator().animateTo(0.0f)
                val flatX = 0.25f
                val flatY = 0.25f
                val flatPrimary = animators.getPrimaryAnimators()
                flatPrimary.animateTo(flatX, flatY)
            } else {
                animators.getRotationAnimator().animateTo(0.8f)
                val bigX = 1.5f
                val bigY = 1.5f
                val bigPrimary = animators.getPrimaryAnimators()
                bigPrimary.animateTo(bigX, bigY)
            }

            val activePlaced = placement.selected
            val activeUuid = if (activePlaced != null) activePlaced.state.uuid else null
            view.setSelectedGroup(activeUuid)
        } else if (currentInteraction is ResizingGroup) {
            // Width and height accumulate the pointer delta times the handle's sign on each axis,
            // e.g. a handle whose horizontalSign is -1 dragged 5 mm right shrinks the width by 5.
            val group = currentInteraction.group
            val resizeSide = currentInteraction.resizeDirection
            val minIndex = group.minIndex
            val maxIndex = group.maxIndex
            val width = currentInteraction.width
            val previousX = primary.previousPoint
            val currentX = primary

            val dx = pxToMm(view.resources, BoardGeometryUtils.pointerDeltaX(previousX, currentX))
            currentInteraction.width = width + dx * resizeSide.horizontalSign()

            val height = currentInteraction.height
            val previousY = primary.previousPoint

            val dy = pxToMm(view.resources, BoardGeometryUtils.pointerDeltaY(previousY, currentX))
            val newHeight = height + dy * resizeSide.verticalSign()
            currentInteraction.height = newHeight

            val groupUuid = group.state.uuid
            val targetWidth = currentInteraction.width
            val targetGroup = requireNotNull(board.groupsByUuid[groupUuid])
            val layoutEngine = targetGroup.layoutEngine
            // The layout is resized using the handle stored in bounds, so bounds must be set;
            // checkNotNull throws otherwise.
            val bounds = checkNotNull(targetGroup.bounds)
            layoutEngine.resize(bounds, targetWidth, newHeight)

            // minIndex and maxIndex were read before the resize; outside FREE_FORM a change in
            // either gives a haptic tick.
            if (group.layoutType != BoardGridMode.FREE_FORM) {
                if (group.minIndex != minIndex || group.maxIndex != maxIndex) {
                    haptics.vibrate(128)
                }
            }
        }
    }

    /**
     * Returns true when the board keeps the event; a board that is not editable refuses all
     * events.
     */
    fun onTouchEvent(event: MotionEvent): Boolean {
        if (!boardView.editable) {
            return false
        }

        val actionMasked = event.actionMasked

        val big = primaryPointer
        when (actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                val consumed = big.handleTouchEvent(event)
                // ACTION_DOWN must be accepted by the primary tracker; require throws otherwise.
                require(consumed)
            }
            MotionEvent.ACTION_UP -> {
                finishInteraction(false)
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                val small = secondaryPointer
                // Both trackers see every move. If neither tracks a pointer in it, the event is
                // refused.
                val bigConsumed = big.handleTouchEvent(event)
                val smallConsumed = small.handleTouchEvent(event)
                val primaryIgnored = !bigConsumed
                val secondaryIgnored = !smallConsumed
                val neitherConsumed = secondaryIgnored and primaryIgnored
                if (neitherConsumed) {
                    return false
                }
                // Once an interaction is running, every move just advances it.
                if (interaction !is IdleInteraction) {
                    updateDrag()
                    return true
                }

                val downPt = big.downPoint
                val distance = BoardGeometryUtils.distanceBetween(downPt, big)
                val threshold = touchSlop.toFloat() / boardView.scaleX
                // Before a drag starts, the primary pointer must travel at least the scaled slop
                // from its down point. Shorter moves are refused, e.g. a move of 10 against a
                // threshold of 12.
                if (distance < threshold) {
                    return false
                }

                val target = touchedView
                // The touched view picks the drag. A group, its name field or a note drags the
                // whole group, and a GroupNameItem starts a resize along its pointerType. No view
                // cancels message 1 and keeps the event; any other view refuses it.
                when (target) {
                    is NoteGroupView -> {
                        val groupState = target.group.state
                        val groupUuid = groupState.uuid
                        startGroupDrag(groupUuid)
                        return true
                    }
                    is GroupNameEditText -> {
                        val groupUuid = target.group.state.uuid
                        startGroupDrag(groupUuid)
                        return true
                    }
                    is NoteView -> {
                        // For a note, the dragged group is its selected group; !! throws if there
                        // is none.
                        val note = target.note.selected!!
                        val groupUuid = note.state.uuid
                        startGroupDrag(groupUuid)
                        return true
                    }
                    is GroupNameItem -> {
                        val resizeGroupUuid = target.uuid
                        val resizeDirection = target.pointerType
                        // Resizes skip the edge-scroll frame callback.
                        beginPendingDrag(false)

                        val group = boardView.groupViews.getValue(resizeGroupUuid).noteView.group
                        val groupFrame = group.frame

                        // The resize starts from the group's current frame size, which updateDrag
                        // then changes in place.
                        interaction = ResizingGroup(group, resizeDirection, ViewGeometry.width(groupFrame), ViewGeometry.height(groupFrame))

                        val bView = boardView
                        val b = bView.board
                        val state = requireNotNull(b.groupsByUuid[resizeGroupUuid])
                        // bounds holds the resize handle while resizing and must be null
                        // beforehand; finishInteraction clears it.
                        check(state.bounds == null)

                        state.bounds = resizeDirection

                        bView.setSelectedGroup(resizeGroupUuid)
                        updateDrag()
                        return true
                    }
                    null -> {
                        handler.removeMessages(1)
                        return true
                    }
                    else -> {
                        return false
                    }
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                finishInteraction(true)
                return true
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                val small = secondaryPointer
                // A second pointer is taken only during a note drag, where it rotates the note.
                if (interaction !is DraggingNote) {
                    return false
                }
                val smallConsumed = small.handleTouchEvent(event)
                if (!smallConsumed) {
                    return false
                }
            }
            MotionEvent.ACTION_POINTER_UP -> {
                val small = secondaryPointer
                // Lifting any pointer updates both trackers. The interaction ends only if the
                // primary tracker lost its pointer, so lifting the second finger keeps the drag
                // going.
                big.handleTouchEvent(event)
                small.handleTouchEvent(event)
                if (!big.hasActivePointer()) {
                    finishInteraction(false)
                    return true
                }
            }
        }
        // Other actions, and pointer-down events that the secondary tracker accepted, are reported
        // as consumed.
        return true
    }

    /**
     * Holds edgeScrollSpeed as a static extension that reads the handler's edgeMargin and
     * maxEdgeScrollSpeed.
     */
    companion object {
        /**
         * Computes the speed at which to scroll the board when [coordinate] is in range of an edge
         * of the canvas.
         */
        @JvmStatic
        fun BoardTouchHandler.edgeScrollSpeed(coordinate: Float, boardDimension: Int): Float {
            // A negative speed means the near edge and a positive speed the far edge. The speed
            // grows linearly across the margin and is capped at maxSpeed. If the dimension is
            // under twice the margin, the bands overlap and the near-edge branch wins.
            val maxSpeed = maxEdgeScrollSpeed
            val margin = edgeMargin
            if (coordinate < margin) {
                // Near edge: with a margin of 80 and a max of 600, a coordinate of 20 gives 1 -
                // 20/80 = 0.75, so -450. A coordinate of -40 gives 1.5, capped to 1, so -600.
                val proportion = 1f - coordinate / margin
                return proportion.coerceAtMost(1f) * -maxSpeed
            }
            // Far edge: with a dimension of 1000 the band starts at 920, so 960 gives 40/80 = 0.5
            // and a speed of 300.
            val farEdge = boardDimension - margin
            if (coordinate > farEdge) {
                val proportion = (coordinate - farEdge) / margin
                return proportion.coerceAtMost(1f) * maxSpeed
            }
            // Coordinates between the two bands, including exactly at margin or farEdge, do not
            // scroll.
            return 0f
        }
    }
}
