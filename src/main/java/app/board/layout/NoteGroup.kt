package app.board.layout

import androidx.core.animation.doOnEnd
import app.geo.BoardGridMode
import app.geo.SyncId
import app.layout.LayoutHelpers
import app.layout.createLayoutEngine
import app.library.MultiCaseLambda
import app.shape.offsetRect
import com.google.android.gms.internal.measurement.ViewGeometry

/**
 * Represents a group of notes on the board. A group can be of different layout types as represented by the BoardGridMode enum.
 *
 * The group is responsible for layout of the notes it contains and for updating the layout when notes are added or removed from the group.
 */
class NoteGroup(
  var state: GroupState,
  initialNotes: Collection<OverlayController>,
) : Positioned {

  override var elevation: Int = 0
    set(value) {
      if (value != field) {
        field = value
        for (listener in listeners) {
          listener.onGroupExpanded(this)
        }
      }
    }

  var board: GroupBoard? = null

  var selected = false
    set(value) {
      if (value != field) {
        field = value
        for (listener in listeners) {
          listener.onGroupCollapsed(this)
        }
      }
    }

  /** True while the whole group is dragged (BoardTouchHandler.startGroupDrag to finishInteraction). */
  var collapsed = false

  val frame: Bounds = Bounds()

  override var bounds: Direction? = null

  val notes = ArrayList<OverlayController>()

  val noteList = NoteList(notes)

  val listeners = ArrayList<GroupListener>()

  override var dirty: Boolean = false

  var pendingChanges: Boolean = false

  var title: String? = state.name

  var layoutType: BoardGridMode = state.layoutType
    set(value) {
      if (value != field) {
        field = value
        layoutEngine = createLayoutEngine(value, this)
        for (listener in listeners) {
          listener.onLayoutTypeChanged(this)
        }
      }
    }

  /**
   * The width of the group in grid contracts.
   */
  var minIndex = state.height

  /**
   * The height of the group in grid contracts.
   */
  var maxIndex = state.height

  /**
   * Copied as it stands from state.color; commitState writes it back as color, so an unchanged
   * group keeps its stored color.
   */
  var colorIndex = state.color

  /*
   * The group's title note, initialized from state.titleNote.
   * When it changes, every listener is notified through onGroupAttached.
   */
  var focusedNote: OverlayController? = state.titleNote
    set(value) {
      val old = field
      field = value
      if (old != value) {
        for (listener in listeners) {
          listener.onGroupAttached(this)
        }
      }
    }

  var layoutEngine = createLayoutEngine(layoutType, this)

  init {
    notes.addAll(initialNotes)
    notes.sortBy { it.zOrder }
    // Notes are renumbered 0..n-1 after the sort, so z-order always matches list position even
    // when incoming values had gaps or duplicates.
    for (i in notes.indices) {
      val note = notes[i]
      note.setSelected(this)
      note.setZOrder(i)
    }
    reloadState()
  }

  /**
   * Notifies all registered [GroupListener]s and the board view that the group frame changed.
   */
  private fun notifyBoundsChanged() {
    for (listener in listeners) {
      listener.onGroupBoundsChanged(this)
    }
    val layoutBoard = board
    if (layoutBoard != null) {
      layoutBoard.boardView?.onGroupFrameChanged(layoutBoard, this)
    }
  }


  override fun snapshotFrame(target: Bounds): Bounds {
    target.set(frame.left, frame.top, frame.right, frame.bottom)
    return target
  }

  /**
   * Adds a Note object [note] to the group at a user-specified position ([x],[y]).
   *
   * The note is attached to the group first, then the requested group-local position is mapped to a slot in the
   * layout engine and the note's layout rotation is updated. If [update] is true and the note is
   * not hidden, the group's state is committed.
   */
  fun addNoteAt(
    note: OverlayController,
    x: Float,
    y: Float,
    update: Boolean = true
  ) {
    val owner = note.selected
    // A note owned by another group is rejected; one already owned by this group is accepted only
    // if it is not yet listed.
    require(owner == null || (owner === this && !noteList.items.contains(note)))
    attachNote(note)

    val originalRotation = note.rotation
    val actualX = x
    val actualY = y
    layoutEngine.moveNote(note, actualX, actualY, LayoutHelpers.noteWidth(note), LayoutHelpers.noteHeight(note))

    val layoutRotation = layoutEngine.adjustRotation(originalRotation)
    note.setRotation(layoutRotation)

    // Hidden notes and calls with update = false leave the stored state untouched; selectNote
    // relies on this to add the title note without a commit.
    if (update && !note.hidden) {
      commitState(persist = true)
    }


  }

  /*
   * Appends [note] to the group, puts it on top of the z-order and notifies the listeners.
   */
  fun attachNote(note: OverlayController) {
    notes.add(note)
    note.setSelected(this)
    // The new note is last in the list, so its z-order equals the last index and it sits on top.
    note.setZOrder(notes.size - 1)

    for (listener in listeners) {
      listener.onNoteRemoved(this, note)
    }
  }

  /**
   * Merges another group into this group.
   *
   * This function takes the notes of the other group and distributes
   * them into this group, applying layout rules as necessary.
   */
  fun mergeGroup(other: NoteGroup) {
    val onLayout = noteList.toList()
    val offLayout = other.noteList.toList()

    val dx = other.frame.left - frame.left
    val dy = other.frame.top - frame.top

    // One past the highest z-order among this group's own notes, or 1 when it has none, so merged
    // notes stack above every existing note. Example: own z-orders 0..2 give 3, so an incoming
    // note at z-order 1 becomes 4.
    val maxZIndex = (onLayout.maxByOrNull { it.zOrder }?.zOrder ?: 0) + 1

    // The other group's list is emptied before its notes are moved, so no note is ever listed in
    // both groups.
    other.notes.clear()

    for (note in offLayout) {
      val zOrder = note.zOrder + maxZIndex
      // The owner is cleared by hand rather than through detachNote, which would renumber the
      // other group's z-orders and commit its state.
      note.setSelected(null)

      for (listener in other.listeners) {
        listener.onNoteAdded(other, note)
      }

      // The offset is applied for the attach step and reversed straight after, so each note's
      // bounds end up exactly where they started.
      note.frame.offsetRect(dx, dy)
      attachNote(note)
      // Overrides the top-of-stack z-order set by attachNote so the incoming notes keep their
      // relative order above this group's notes.
      note.setZOrder(zOrder)
      note.frame.offsetRect(-dx, -dy)
    }

    layoutEngine.mergeNotes(other, onLayout, offLayout)

    // The merged z-orders can have gaps; sorting and then renumbering below turns them into a
    // dense 0..n-1 order.
    notes.sortBy { it.zOrder }

    for (i in notes.indices) {
      val note = notes[i]
      note.setZOrder(i)
      note.setRotation(layoutEngine.adjustRotation(note.rotation))
    }

    updateLayoutBounds()
    commitState(persist = true)

    val layoutBoard = board
    if (layoutBoard != null) {
      layoutBoard.listener?.onNotesReordered(
        board = layoutBoard,
        groupBefore = other.createSnapshot(),
        groupAfter = this.createSnapshot(),
        movedNoteIds = offLayout.map { it.state.uuid }
      )
    }

  }


  /**
   * Creates a state snapshot of this group and its current notes.
   */
  fun createSnapshot(): StateWithNotes {
    return StateWithNotes(
      state = state,
      notes = noteList.map { it.state }
    )
  }

  /**
   * Reloads the group definition from [state].
   *
   * If the title note is among the group's notes, it is detached and its view is animated
   * towards the group's anchor on the board.
   */
  fun reloadState() {
    layoutType = state.layoutType
    // width is read into minIndex and height into maxIndex; commitState writes them back in the
    // same pairing, so a reload followed by a commit keeps both values.
    minIndex = state.width
    maxIndex = state.height
    colorIndex = state.color
    title = state.name
    focusedNote = state.titleNote
    pendingChanges = false


    // The title note is shown apart from the group's notes, so it is detached here whenever it is
    // found in the list.
    val titleNote = focusedNote
    if (titleNote != null) {
      val titleNoteView = notes.firstOrNull {
        it.state.uuid == titleNote.state.uuid
      }
      // detachNote commits state, which also runs while this reload is still in progress.
      if (titleNoteView != null) {

          detachNote(titleNoteView)
          val titleBoard = board
          if (titleBoard != null) {
              val titleBoardView = titleBoard.boardView
              if (titleBoardView != null) {
                  val groupTarget = titleBoardView.groupViews
                  val sourceNoteView = titleBoardView.noteViews[titleNoteView.state.uuid]
                  if (sourceNoteView != null) {

                      val targetWindowInfo = groupTarget[state.uuid]
                      if (targetWindowInfo != null) {
                          val container = targetWindowInfo.noteView
                          // Reads the same entry as targetWindowInfo, so this check passes
                          // whenever the one above does.
                          val anchorInfo = groupTarget[state.uuid]
                          if (anchorInfo != null) {
                              val anchor = anchorInfo.controller

                              val targetX = ViewGeometry.viewCenterX(anchor) + container.scrollX - container.x - sourceNoteView.width / 2f
                              val targetY = ViewGeometry.viewCenterY(anchor) + container.scrollY - container.y - sourceNoteView.height / 2f

                              // The view has to be in the container before it can animate there;
                              // it is added only when it has no parent, so a view is never given a
                              // second parent.
                              if (sourceNoteView.parent == null) {
                                  container.addView(sourceNoteView)
                              }

                              // Slide the note view to the anchor while fading and shrinking it.
                              val motion = sourceNoteView.getHost()
                              motion.getSecondaryAnimators().first.animateTo(targetX - sourceNoteView.x)
                              motion.getSecondaryAnimators().second.animateTo(targetY - sourceNoteView.y)
                              val fade = motion.getRotationAnimator()
                              val endAction = MultiCaseLambda(container, 10, sourceNoteView)
                              // The end listener is attached to the fade before it starts, so the
                              // end action runs when the fade finishes.
                              fade.animator.doOnEnd { endAction() }
                              fade.animateTo(0f)
                              motion.getPrimaryAnimators().animateTo(0.5f, 0.5f)
                          }
                      }
                  }
              }
          }
      }
    }
    /*
     * Refresh connected note views after the group's layout state changes.
     */
    for (note in noteList) {
      note.refresh()
    }

    layoutEngine.reloadNotes()
    layoutEngine.relayout()
    // The frame stands where the state puts it, as large as the layout makes the notes.
    frame.offsetTo(state.positionX, state.positionY)
    updateLayoutBounds()
  }

  /**
   * Translates the group's bounds by a [dx] and [dy] offset.
   */
  fun translate(dx: Float, dy: Float) {
    val oldLeft = frame.left
    val oldTop = frame.top
    val oldRight = frame.right
    val oldBottom = frame.bottom

    frame.offset(dx, dy)

    val boundsChanged =
      oldLeft != frame.left ||
              oldTop != frame.top ||
              oldRight != frame.right ||
              oldBottom != frame.bottom

    if (boundsChanged) {
      notifyBoundsChanged()
    }
  }

  /*
   * Detaches the note from the group: removes it from the notes list, resets its group reference,
   * renumbers the z-order of the remaining notes, removes it from the layout, notifies the listeners
   * and commits the group state.
   */
  fun detachNote(note: OverlayController) {
    val owner = requireNotNull(note.selected)
    require(owner === this) {
      "Note does not belong to group"
    }
    notes.remove(note)
    note.setSelected(null)

    // Remaining notes are renumbered so the z-order stays equal to list position with no gaps.
    for (i in notes.indices) {
      notes[i].setZOrder(i)
    }

    layoutEngine.removeNote(note)

    for (listener in listeners) {
      listener.onNoteAdded(this, note)
    }

    commitState(persist = true)
  }

  fun removeNoteById(uuid: SyncId) {
    val note = noteList.items.firstOrNull { it.state.uuid == uuid } ?: return
    detachNote(note)
  }

  /*
   * Removes the specified [note] from the group without rebuilding layout state.
   */
  fun removeNoteQuietly(note: OverlayController) {
    val owner = requireNotNull(note.selected)
    require(owner === this) {
      "Note does not belong to group"
    }

    notes.remove(note)
    note.setSelected(null)

    for (listener in listeners) {
      listener.onNoteAdded(this, note)
    }
  }

  /**
   * Resizes the group frame to the given [width] and [height], keeping its top-left corner.
   *
   * A bounds-change callback is emitted only when any coordinate actually changes.
   */
  fun moveBy(width: Float, height: Float) {
    val oldLeft = frame.left
    val oldTop = frame.top
    val oldRight = frame.right
    val oldBottom = frame.bottom

    // Keeps the top-left corner; width and height are sizes, not coordinates. Example: left 10
    // with width 100 gives right 110.
    frame.set(oldLeft, oldTop, width + oldLeft, height + oldTop)

    val boundsChanged =
      oldLeft != frame.left ||
              oldTop != frame.top ||
              oldRight != frame.right ||
              oldBottom != frame.bottom

    if (boundsChanged) {
      notifyBoundsChanged()
    }
  }

  fun reset() {
    reloadState()
    selectedIndex = -1
  }

  /**
   * The selected index of this group; listeners are notified on every assignment.
   */
  var selectedIndex = -1
    set(value) {
      // Listeners are notified even when the value stays the same, so reset always sends one
      // detached notification.
      if (value != field) {
        field = value
      }
      for (listener in listeners) {
        listener.onGroupDetached(this)
      }
    }

  /*
   * Selects a note within this group, updates the group's color and title,
   * inserts the state's title note back into the group and makes [note] the focused note.
   */
  fun selectNote(note: OverlayController?, actualTitle: String?) {
    // A null note clears the color index; the title changes only when a note is given and the
    // title is non-empty.
    colorIndex = note?.state?.noteColor
    if (note != null && !actualTitle.isNullOrEmpty()) {
      title = actualTitle
    }

    val titleNoteForLoad = state.titleNote
    if (titleNoteForLoad != null) {
      addNoteAt(
        titleNoteForLoad,
        x = ViewGeometry.width(frame) / 2f,
        y = 0f,
        update = false
      )
      val startBoard = board
      if (startBoard != null) {
        startBoard.boardView?.onGroupNoteChanged(this, titleNoteForLoad)
      }
    }

    focusedNote = note
  }

  /*
   * Switches the group to [newType] and converts the layout from the previous type.
   */
  fun changeLayoutType(newType: BoardGridMode) {
    // reloadState may itself set layoutType back from state, so the old type is read only after it
    // and compared again.
    if (newType != layoutType) {
      reloadState()
      val old = layoutType
      if (old != newType) {
        layoutType = newType
        // The engine was already rebuilt for newType by the layoutType setter, and converts from
        // the old type here.
        layoutEngine.convertFrom(old)
        updateLayoutBounds()
      }
    }
  }

  fun updateLayoutBounds() {
    moveBy(layoutEngine.contentWidth(), layoutEngine.contentHeight())
  }




  /*
   * Stores the group's title, size, position, layout type, color and title note in [state].
   * When [persist] is true, the layout and every note's state are committed as well.
   */
  fun commitState(persist: Boolean = true) {
    // The state is replaced with a copy rather than changed in place, so snapshots taken earlier
    // keep their old values.
    state = state.copy(
      name = title,
      width = minIndex,
      height = maxIndex,
      positionX = frame.left,
      positionY = frame.top,
      layoutType = layoutType,
      color = colorIndex,
      titleNote = focusedNote
    )
    if (persist) {
      // With persist false only the group's own fields are stored; the layout and note states are
      // left as they were.
      layoutEngine.commitLayout()
      for (note in noteList) {
        note.rebuildState()
      }
    }

  }

}
