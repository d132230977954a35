/*
 * Holds the groups on one board in a LinkedHashMap keyed by uuid, whose insertion order is the
 * elevation order, and keeps each group's elevation, the board's aggregate bounds and the optional
 * view and view model in step. A new group is first placed at a given point, at a free spot or
 * below the existing groups. It is then committed, attached and folded into the bounds. Removal
 * detaches a group and hands its deletion to the view model. Renames and layout commits are
 * reported to the BoardView and BoardViewModel, each skipped when null, and reindexGroups rewrites
 * elevations after any reorder or removal.
 */
package app.board.layout

import android.content.Context
import com.quaranix.postit.R
import android.graphics.PointF
import android.util.SizeF
import app.analytics.AnalyticsEvent
import app.analytics.AnalyticsTracker
import app.board4.BoardViewModel
import app.content.ParcelableUuid2
import app.core.DragTarget
import app.geo.ItemId
import app.groups.GroupFactory
import app.shape.MathUtils
import app.shape.moveRectTo
import app.shape.updateRect
import com.google.android.gms.internal.measurement.UiUtils
import com.google.android.gms.internal.measurement.c5_2
import com.google.android.gms.internal.measurement.ViewGeometry
import com.quaranix.postit.capture.NoteDetectionResult
import com.quaranix.postit.feature.board.BoardView
import java.time.Instant
import java.util.Collections
import java.util.LinkedHashMap
import java.util.UUID
import kotlin.NoWhenBranchMatchedException
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.launch

class GroupBoard internal constructor(
    boardInfo: NamedState, groups: Collection<NoteGroup>
) {
    var boardInfo: NamedState

    /**
     * Receives note-added and note-changed snapshots and handles deletion; when it is null, the
     * board still changes but nothing is reported to it.
     */
    var listener: BoardViewModel? = null
    var boardView: BoardView? = null
    /**
     * The first entry is at the back and the last at the front; bringGroupToFront and
     * reindexGroups depend on this order.
     */
    val groupsByUuid: java.util.LinkedHashMap<ParcelableUuid2, NoteGroup> = java.util.LinkedHashMap(groups.size)

    /** Read-only view of the groups on this board, in elevation order. */
    val groupsView: Collection<NoteGroup> = Collections.unmodifiableCollection(groupsByUuid.values)

    /** The aggregate bounds containing all groups on the board. */
    val bounds = Bounds()

    var dragHandler: DragTarget? = null

    var selectedNote: OverlayController? = null

    /**
     * Starts an empty board whose info records the given uuid, the name and the current instant.
     */
    constructor(uuid: ItemId, name: String) : this(NamedState(uuid, name, Instant.now()), emptyList())

    init {
        this.boardInfo = boardInfo
        // Elevation follows the order of the given collection, counting up from 0.
        for ((index, group) in groups.withIndex()) {
            groupsByUuid[group.state.uuid] = group
            group.board = this
            group.elevation = index
        }
        // Runs as a separate pass, so each group reloads only after every group is in the map and
        // points at this board.
        for (group in groupsView) {
            group.reloadState()
        }
        updateBoardBounds()
    }

    fun placeGroup(group: NoteGroup, placementType: NoteSide) {
        val frame: Bounds = group.frame
        // Precondition: the group is on no board yet; otherwise an IllegalArgumentException is
        // thrown before the frame moves.
        require(group.board == null)
        // Branches follow the declaration order of the placement types.
        val targetPosition: PointF? = when (placementType) {
            // A free spot among the other groups' frames is written into a fresh point.
            NoteSide.SUGGESTED -> PointF().also {
                arrangeGroups(group, it)
            }
            NoteSide.BOTTOM -> {
                val noteViewLastFrame = c5_2.boundsOf(groupsView)
                var x = noteViewLastFrame.left
                // The new group is left-aligned with the union of the existing groups and sits one
                // default group height below it: with a union bottom of 500 and a default height
                // of 200, its top goes to 700.
                var y = GroupDefaults.size.height + noteViewLastFrame.bottom
                PointF(x, y)
            }
            // The frame stays wherever the caller put it.
            NoteSide.ABSOLUTE -> null
            else -> throw NoWhenBranchMatchedException()
        }
        if (targetPosition != null) {
            val prevX: Float = frame.left
            val prevY: Float = frame.top
            val prevRight: Float = frame.right
            val prevBottom: Float = frame.bottom
            frame.moveRectTo(targetPosition.x, targetPosition.y)
            val newX: Float = frame.left
            val newY: Float = frame.top
            val newRight: Float = frame.right
            val newBottom: Float = frame.bottom
            // Listeners are told only when the move changed an edge, so moving to the current
            // top-left notifies no one.
            if (prevX != newX || prevY != newY || prevRight != newRight || prevBottom != newBottom) {
                for (listener in group.listeners) {
                    listener.onGroupBoundsChanged(group)
                }
                group.board?.let { board -> board.boardView?.onGroupFrameChanged(board, group) }
            }
        }
        // State is committed while the group is still detached. Bounds are updated last because
        // updateBoardBounds only sees the new frame once the group is in groupsByUuid.
        group.commitState(false)
        attachGroup(group)
        updateBoardBounds()
    }

    fun attachGroup(group: NoteGroup) {
        require(group.board == null) { "Group is already attached to board" }
        groupsByUuid[group.state.uuid] = group
        group.board = this
        // The newest group takes the last elevation, which matches its place at the end of the
        // map.
        group.elevation = groupsByUuid.size - 1
        boardView?.addGroupView(this, group)
    }

    fun containsGroup(groupUuid: ParcelableUuid2): Boolean {
        return groupsByUuid.containsKey(groupUuid)
    }

    /** Bring a group to the front of the board. */
    fun bringGroupToFront(groupUuid: ParcelableUuid2) {
        // Removing and re-inserting the entry moves it to the end of the insertion order, so A, B,
        // C with A brought forward becomes B, C, A with elevations 0, 1, 2. An unknown uuid
        // changes nothing.
        groupsByUuid.remove(groupUuid)?.let { group ->
            groupsByUuid[groupUuid] = group
            reindexGroups()
        }
    }
    fun createGroup(line: String, location: PointF?) {
        val uuid = ParcelableUuid2(UUID.randomUUID())
        // A new group has no colour of its own: it shows the board's group colours.
        val group = GroupFactory.newGroup(
            null, line, emptyList(), uuid
        )
        // If a location is specified, move the group to that location.
        val frame = group.frame
        // The frame is moved here and placement then uses ABSOLUTE, so the given point is kept;
        // without a location the group goes to a free spot instead.
        if (location != null) {
            val prevX: Float = frame.left
            val prevY: Float = frame.top
            val prevRight: Float = frame.right
            val prevBottom: Float = frame.bottom
            frame.moveRectTo(
                location.x,
                location.y
            )
            val newX: Float = frame.left
            val newY: Float = frame.top
            val newRight: Float = frame.right
            val newBottom: Float = frame.bottom
            if (prevX != newX || prevY != newY || prevRight != newRight || prevBottom != newBottom) {
                for (listener in group.listeners) {
                    listener.onGroupBoundsChanged(group)
                }
                group.board?.let { board -> board.boardView?.onGroupFrameChanged(board, group) }
            }
        }
        // The group is not attached yet; place it and attach it to the board.
        placeGroup(
            group,
            if (location != null) NoteSide.ABSOLUTE else NoteSide.SUGGESTED
        )
        // The view model gets its snapshot only after the group is placed and attached.
        listener?.onNoteAdded(this, group.createSnapshot())
        boardView?.let { boardView ->
            val holder = boardView.groupViews[group.state.uuid]
            // With no holder for the uuid, nothing is selected or focused.
            if (holder != null) {
                val groupView = holder.noteView
                // The selection is cleared before the new group is selected.
                boardView.setSelectedGroup(null)
                boardView.setSelectedGroup(groupView.groupUuid())
                boardView.postSelectionUpdate(groupView.groupUuid())
                // Focusing the name runs as a coroutine in the view's scope, not inline.
                boardView.coroutineScope.launch { boardView.focusGroupName(groupView) }
            }
        }
    }
    fun createSuggestedGroup(
        detectedGroup: NoteDetectionResult,
        noteMap: LinkedHashMap<*, *>,
        groupUuid: ParcelableUuid2,
        boardUuid: String?
    ): NoteGroup? {
        // Builds the group from the detected notes; a null result places nothing and is returned
        // as is.
        val newGroup = GroupFactory.fromDetection(
            groupUuid,
            boardUuid,
            detectedGroup.notes,
            ValueMapper(0),
            DispatchingAction(0, noteMap),
            ValueMapper(1),
            ValueMapper(2),
            ValueMapper(3),
            ValueMapper(4),
            ValueMapper(5)
        )
        if (newGroup != null) {
            placeGroup(
                group = newGroup,
                placementType = NoteSide.SUGGESTED
            )
        }
        return newGroup
    }
    fun renameGroup(groupUuid: ParcelableUuid2, name: String?) {
        groupsByUuid[groupUuid]?.let { group ->
            // Trim and drop line breaks; an empty result clears the name.
            val sanitized = name?.trim()?.replace(Regex("[\\n\\r]"), "")?.takeIf { it.isNotEmpty() }
            // Example: "  Ideas\n" becomes "Ideas", while a name made only of spaces or line
            // breaks becomes null. Nothing is stored or reported when the result equals the
            // current name.
            if (group.state.name != sanitized) {
                // The stored state and the shown title both take the sanitized name.
                group.state = group.state.copy(name = sanitized)
                group.title = sanitized
                boardView?.onGroupUpdated(this, group)
                listener?.onNoteChanged(this, StateWithNotes(group.state))
            }
        }
    }
    fun collapseGroup(groupUuid: ParcelableUuid2) {
        groupsByUuid[groupUuid]?.let { group ->
            if (group.layoutType != group.state.layoutType) {
                group.commitState(true)
                updateBoardBounds()
                listener?.onNoteChanged(this, group.createSnapshot())
            }
        }
    }
    fun removeGroup(groupUuid: ParcelableUuid2) {
        // An unknown uuid is a no-op.
        groupsByUuid.remove(groupUuid)?.let { removed ->
            require(removed.board == this)
            removed.board = null
            boardView?.onGroupRemoved(this, removed)
            val listener = listener
            if (listener != null) {
                if (listener.pendingNotes.containsKey(groupUuid)) {
                    // The group was never saved, so its creation is reported as undone.
                    (listener.analytics as AnalyticsTracker).trackEvent(AnalyticsEvent("Board-EmptyGroupUndone"))
                    listener.pendingNotes.remove(groupUuid)
                }
                // The change is flagged as pending, and the deletion is launched in the view
                // model's application scope; removeGroup does not wait for it.
                listener.changePending = true
                listener.applicationScope.launch { listener.deleteGroup(groupUuid) }
            }
            // Closes the gap in elevations: removing the middle one of three groups leaves
            // elevations 0 and 1.
            reindexGroups()
        }
    }
    fun getGroup(groupUuid: ParcelableUuid2): NoteGroup? {
        return groupsByUuid[groupUuid]
    }
    fun generateUniqueName(defaultName: String, randomSuffix: String): String {
        // Groups without a title are skipped, and the collected titles go to
        // GroupFactory.uniqueName together with both given strings.
        val existingNames = ArrayList<String>(groupsView.size)
        for (group in groupsView) {
            group.title?.let { title ->
                existingNames.add(title)
            }
        }
        return GroupFactory.uniqueName(
            defaultName, randomSuffix, existingNames
        )
    }
    /** A new group's name: the default name with the first letter no group of this board uses. */
    fun defaultGroupName(context: Context): String = generateUniqueName(
        context.getString(R.string.default_group_name),
        context.getString(R.string.common_groupNameAlphabet_misc),
    )
    fun attachTitleNote(group: NoteGroup, note: OverlayController?) {
        // If the group already has a focused note, the view first drops the focus on the group
        // name.
        group.focusedNote?.let { _ ->
            boardView?.clearGroupNameFocus()
        }
        var startingText: String? = null
        // The starting text is the note's display text from the view model; it stays null when
        // there is no note, no view or no stored text.
        if (note != null) {
            boardView?.let { boardView ->
                val noteText = boardView.fragment.boardViewModel.noteTexts[note.state.uuid]
                if (noteText != null) {
                    startingText = noteText.displayText
                }
            }
        }
        group.selectNote(note, startingText)
    }
    fun arrangeGroups(group: NoteGroup, out: PointF) {
        // The group itself is left out so that it is not its own obstacle; the spot found is
        // written into out rather than returned.
        val existingGroups = (groupsView - group).map { noteView -> noteView.frame }
        val frame = group.frame
        UiUtils.findFreeSpot(
            existingGroups, SizeF(ViewGeometry.width(frame), ViewGeometry.height(frame)), out
        )
    }
    fun updateBoardBounds() {
        // An empty board leaves the bounds as they are.
        val changed = if (groupsView.isEmpty()) {
            false
        } else {
            var left: Float
            var top: Float
            var right: Float
            var bottom: Float
            if (ViewGeometry.isEmpty(bounds)) {
                // If the bounds are empty, start from extreme values so that the groups
                // alone define the result.
                left = Float.MAX_VALUE
                top = Float.MAX_VALUE
                right = -Float.MAX_VALUE
                bottom = -Float.MAX_VALUE
            } else {
                // Otherwise use the existing bounds and unify with group bounds to provide a
                // non-shrinking baseline before iterating groups.
                left = bounds.left
                top = bounds.top
                right = bounds.right
                bottom = bounds.bottom
            }
            // Now that we have "non-shrinking" bounds defined, iterate groups and expand to include.
            for (group in groupsView) {
                val frame = group.frame
                left = min(left, frame.left)
                top = min(top, frame.top)
                right = max(right, frame.right)
                bottom = max(bottom, frame.bottom)
            }
            if (ViewGeometry.isEmpty(bounds)) {
                // If the bounds were empty, use the union directly.
                bounds.updateRect(left, top, right, bottom)
            } else {
                // If we're updating bounds, then just compute the largest change and expand the
                // bounds by that delta in /each/ direction (keeping the movement centered).
                val dx = -max(bounds.left - left, right - bounds.right)
                // Example: for bounds 0..100 on x and groups reaching -10..130, dx = -max(10, 30)
                // = -30, so the bounds become -30..130; dy follows the same rule on y. Both deltas
                // are at most zero, because the union starts from the old bounds.
                val dy = -max(bounds.top - top, bottom - bounds.bottom)
                bounds.updateRect(bounds.left + dx, bounds.top + dy, bounds.right - dx, bounds.bottom - dy)
            }
        }
        if (changed) {
            boardView?.updateMinimumSize()
        }
    }
    fun reindexGroups() {
        // Each group's elevation becomes its position in insertion order.
        for ((elevation, group) in groupsView.withIndex()) {
            group.elevation = elevation
        }
    }
}
