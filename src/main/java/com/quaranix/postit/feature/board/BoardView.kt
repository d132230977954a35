/*
 * Shows a board's note groups as child views of a zoomable canvas. Each group gets a
 * NoteGroupView, a GroupNameEditText title and, only when editable, four GroupNameItem handles,
 * all kept in groupViews; note views are kept by id in noteViews. The model's positions are in
 * millimetres and are turned into pixels in layoutGroup, while contentBounds sets this view's
 * minimum size, scroll origin and canvas layout params. The parent CanvasView reports visible
 * rectangles through layoutWithBounds and zoom through applyScale, which drive child visibility,
 * image reloads, framing and name scaling. onStart and onStop activate or pause note views and
 * keep a shown group popup so applyPendingRestore can reopen it once the view is laid out and
 * started again.
 */
package com.quaranix.postit.feature.board

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Point
import android.graphics.Rect
import android.graphics.RectF
import android.os.Build
import android.os.Parcelable
import android.os.Vibrator
import android.text.Layout
import android.util.SparseArray
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import anim.AnimatorEndListener
import app.board.layout.Bounds
import app.board.layout.Direction
import app.board.layout.GroupBoard
import app.board.layout.NoteGroup
import app.board.layout.OverlayController
import app.board4.BoardLambdaDispatcher
import app.board4.BoardTouchHandler
import app.board4.ShowKeyboardAction
import app.board4.SavedState
import app.board4.GroupNameState
import app.geo.BoardGridMode
import boardui.CaptureFields
import app.board4.DebugSettingsCollector
import app.board4.DropPreviewView
import app.board4.BoardNoteLayout
import app.board4.GroupNameEditText
import app.board4.GroupNameItem
import app.board4.IdleInteraction
import app.board4.NoteGroupView
import app.board4.NoteView
import app.board4.DraggingNote
import app.board4.NoteBounds
import sytelio.CanvasLayoutParams
import sytelio.NestedScrollTarget
import com.google.android.gms.internal.measurement.ViewGeometry
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.canvasview.CanvasView
import com.quaranix.postit.persistence.settings.SettingsRepository
import androidx.core.content.ContextCompat
import app.content.ParcelableUuid2 as ContentUuid
import app.content.ErrorReporter
import app.sync.ImageProcessor
import androidx.appcompat.app.AlertDialog
import app.core.mmToPx
import app.core.pxToMm
import app.shape.centerRectIn
import app.shape.updateRect
import notedetails.NoteDetailsFocusListener
import app.math.MathUtils
import haptics.VibratorCompat
import app.screens.ActionDispatcher
import kotlin.math.ceil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import timber.log.Timber
import app.geo.SyncId as NoteUuid
import app.noteeditor.BoardPresenter
import presenter.RemoveViewAction
import selection.GroupRevealAction
import app.di.ProviderHolderThree
import app.di.ProviderHolderTwo
import app.di.SwitchingProvider as ViewComponent
import androidx.core.view.OneShotPreDrawListener
import viewutil.getScale
import viewutil.hideSoftInputMethod
import viewutil.setScale
import app.ui2.HostProvider
import app.ui2.Haptics
import app.ui2.FocusPostListener
import app.ui2.GroupNameBackground
import app.ui2.NoOpHaptics
import app.ui2.ViewAnimators
import app.ui2.SafeVibratorCompat

@SuppressLint("ViewConstructor")
class BoardView(
    context: Context,
    @JvmField val board: GroupBoard,
    scope: CoroutineScope,
    @JvmField val fragment: BoardFragment,
    @JvmField val editable: Boolean,
    settingsRepository: SettingsRepository,
    imageRepository: ImageProcessor,
    @JvmField val noteViewFactory: ProviderHolderTwo,
    @JvmField val groupViewFactory: ProviderHolderThree
) : ViewGroup(context),
    NestedScrollTarget,
    DefaultLifecycleObserver {

  /**
   * Drop preview placed in onLayout by centerCursor; null when no drop preview is shown.
   */
  @JvmField var cursorView: DropPreviewView? = null
  /**
   * Raw selection; read it through currentSelection, which also reports a selection whose group
   * view is gone.
   */
  @JvmField var selectedGroup: ContentUuid? = null
  /** The group last opened in the editor (set by the board screen on its way back). */
  @JvmField var openedGroup: ContentUuid? = null
  /**
   * Layout type previewed in the group popup but not yet committed. onStop saves it,
   * onSaveInstanceState stores it, and applyPendingRestore applies it again and clears it.
   */
  @JvmField var pendingNoteTitle: BoardGridMode? = null
  /**
   * While true, requestLayout only records that a layout was asked for; suppressLayout(false) then
   * replays it once.
   */
  @JvmField var layoutSuppressed: Boolean = false
  /**
   * Set by requestLayout during suppression and cleared when suppressLayout(false) runs the
   * deferred measure and layout.
   */
  @JvmField var layoutRequestedWhileSuppressed: Boolean = false
  /**
   * Called on every intercepted touch event of an editable board, whatever its action.
   */
  @JvmField var onBackgroundTap: (() -> Unit)? = null
  /** Told when a note of this board is opened (the board screen tells its view model). */
  @JvmField var onNoteOpened: ((OverlayController) -> Unit)? = null
  /**
   * Never read in this class.
   */
  @JvmField var notesSelectable: Boolean = false
  /**
   * Dismissed and cleared in onStop.
   */
  @JvmField var titlePopup: AlertDialog? = null
  /**
   * True when a group popup must be reopened. onStop sets it from the popup's visibility and
   * onRestoreInstanceState from saved state; applyPendingRestore consumes it.
   */
  @JvmField var restoreSelectionPending: Boolean = false
  /**
   * Tracks the lifecycle between onStart and onStop; both return early if it already has the
   * target value, so repeated calls do nothing.
   */
  @JvmField var started: Boolean = false
  /** Whether note views show their loaded image size (debug setting). */
  @JvmField var focusedNoteEditing: Boolean = false

  /**
   * A child Job of the given scope's Job, so cancelling the outer scope cancels work launched
   * here, while this Job can be cancelled on its own.
   */
  @JvmField val coroutineScope: CoroutineScope = scope + Job(scope.coroutineContext[Job])
  /**
   * Owns the group popup window; onStop, focusGroupName and applyPendingRestore open, read or
   * dismiss it.
   */
  @JvmField val popupHolder: BoardPresenter = BoardPresenter(context, this, imageRepository)
  /**
   * Updated on every dispatchDraw from the canvas's maximum bitmap size.
   */
  @JvmField val maxBitmapSize: Point = Point()
  /**
   * Board bounds in millimetres, grown by the margins and a fixed border; used for the minimum
   * size, the scroll origin and the layout params.
   */
  @JvmField val contentBounds: Bounds = Bounds()
  /**
   * Visible rectangle last given by layoutWithBounds; compared with child hit rects after they are
   * shifted by -scroll.
   */
  @JvmField val visibleRect: Rect = Rect()
  /**
   * Crop rectangle last given by layoutWithBounds; a group also counts as on screen when it
   * overlaps this.
   */
  @JvmField val viewportRect: Rect = Rect()
  /**
   * Scratch rectangle shared by updateEdgeStates and updateChildVisibility, overwritten on each
   * use; neither method may hold it across a call to the other.
   */
  @JvmField val childRect: Rect = Rect()
  @JvmField val touchHandler: BoardTouchHandler = BoardTouchHandler(this)
  /**
   * Insertion-ordered map from group id to its views. onZoomAt relies on this order to break ties
   * between equally near groups.
   */
  @JvmField val groupViews: LinkedHashMap<ContentUuid, BoardNoteLayout> = LinkedHashMap()
  /**
   * Padding in screen pixels that updateEdgeStates divides by the view scale to shrink the crop
   * rectangle.
   */
  @JvmField val scrollPadding: Rect = Rect()
  /**
   * Map of note id to NoteView. It is passed by reference to every NoteGroupView, so removing an
   * entry here also affects lookups made by the group views.
   */
  @JvmField val noteViews: LinkedHashMap<NoteUuid, NoteView> = LinkedHashMap()

  @JvmField
  val vibrator: Haptics =
      if (isInEditMode) {
        NoOpHaptics.INSTANCE
      } else {
        // The !! throws if the platform returns no Vibrator service.
        val v: Vibrator = ContextCompat.getSystemService(context, Vibrator::class.java)!!
        // Only on Android 8.1 on devices whose manufacturer string is "samsung", ignoring case, is
        // SafeVibratorCompat chosen; all other devices get VibratorCompat with the same argument.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1 && Build.MANUFACTURER.equals("samsung", ignoreCase = true)) {
          SafeVibratorCompat(25, v)
        } else {
          VibratorCompat(25, v)
        }
      }

  /**
   * Constant true; copied into each NoteView.ready and NoteGroupView.layoutEnabled when they are
   * created.
   */
  @JvmField val fitToScreen: Boolean = true

  /**
   * Returns selectedGroup unchanged even when its view is missing. The mismatch is only reported
   * to ErrorReporter, so callers still have to null-check their groupViews lookups.
   */
  val currentSelection: ContentUuid?
    get() {
      selectedGroup?.let { selected ->
        if (!groupViews.containsKey(selected)) {
          ErrorReporter.report(
              IllegalArgumentException(
                  "The view for group $selectedGroup has been removed but BoardView.selectedGroup hasn't been cleared"))
        }
      }
      return selectedGroup
    }

  /**
   * Order matters here: board.boardView is set before the groups are added, and the minimum size
   * is computed only after every group view exists. Children are not clipped, so scaled names and
   * handles can draw outside their parents.
   */
  init {
    setId(R.id.board_view)
    setClipChildren(false)
    setClipToPadding(false)
    setLayoutParams(CanvasLayoutParams())
    setDefaultFocusHighlightEnabled(false)
    board.boardView = this
    // Creates views for every group already on the board; groups added later arrive through
    // addGroupView directly.
    for (group: NoteGroup in board.groupsView) {
      addGroupView(this.board, group)
    }
    updateMinimumSize()
    // Collects debug settings for as long as coroutineScope is active.
    coroutineScope.launch { settingsRepository.settings.collect(DebugSettingsCollector(this@BoardView)) }
  }

  /**
   * Recomputes contentBounds from the board and margins, sets the minimum size from it in pixels,
   * and moves the scroll origin to match.
   */
  fun updateMinimumSize() {
    val boardBounds: Bounds = board.bounds
    val margins: Bounds = CaptureFields.margins
    // Each side is pushed out by the margin plus a fixed 152.4 mm, so the board keeps empty space
    // around its groups.
    contentBounds.updateRect(
        boardBounds.left - margins.left - 152.4F,
        boardBounds.top - margins.top - 152.4F,
        boardBounds.right + margins.right + 152.4F,
        boardBounds.bottom + margins.bottom + 152.4F)
    // Width converted from millimetres with TypedValue.applyDimension, using the display metrics,
    // then rounded.
    val minWidth: Int =
        MathUtils.round(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_MM, ViewGeometry.width(contentBounds), resources.displayMetrics))
    val minHeight: Int =
        MathUtils.round(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_MM, ViewGeometry.height(contentBounds), resources.displayMetrics))
    // Only when the size changed. super.requestLayout is used so the request reaches the parent;
    // this class's own requestLayout measures only locally and would not resize the canvas.
    if (minWidth != minimumWidth || minHeight != minimumHeight) {
      super.requestLayout()
      setMinimumWidth(minWidth)
      setMinimumHeight(minHeight)
    }
    // Inside a layout pass the parent is not asked for another layout.
    updateCanvasBounds(!isInLayout)
  }

  /**
   * Scrolls so contentBounds' top-left corner, in pixels, sits at this view's origin, and stores
   * the same offset in the CanvasLayoutParams for the parent. A parent layout is requested only if
   * the offset changed, refreshLayout is true and no layout is already running.
   */
  fun updateCanvasBounds(refreshLayout: Boolean) {
    val bounds: Bounds = contentBounds
    scrollTo(
        MathUtils.round(mmToPx(resources, bounds.left)),
        MathUtils.round(mmToPx(resources, bounds.top)))
    val lp: CanvasLayoutParams = layoutParams as CanvasLayoutParams
    val x: Float = mmToPx(resources, bounds.left)
    val y: Float = mmToPx(resources, bounds.top)
    if (x != lp.x || y != lp.y) {
      lp.x = x
      lp.y = y
      if (!isInLayout && refreshLayout) {
        super.requestLayout()
      }
    }
  }

  /**
   * Marks every group as framed, and every title as highlighted, when any group or title sticks
   * out of the visible area minus scrollPadding. Does nothing until the view has been laid out.
   */
  fun updateEdgeStates() {
    if (!isLaidOut) return
    val visible: Rect = visibleRect
    val cropBounds: Rect = childRect
    cropBounds.set(visible)
    // Padding is in screen pixels and is divided by the scale to get view pixels. Left and top
    // round down while right and bottom subtract a ceiling, so the crop rectangle never grows. For
    // example, right padding 10 at scaleX 0.3 removes ceil(33.3) = 34.
    cropBounds.left += (scrollPadding.left.toFloat() / scaleX).toInt()
    cropBounds.top += (scrollPadding.top.toFloat() / scaleY).toInt()
    cropBounds.right -= ceil(scrollPadding.right.toFloat() / scaleX).toInt()
    cropBounds.bottom -= ceil(scrollPadding.bottom.toFloat() / scaleY).toInt()
    // Moves the crop rectangle into scrolled content coordinates, the same space as the children's
    // positions.
    cropBounds.offset(scrollX, scrollY)
    var needsCrop: Boolean = false
    for (i in 0 until childCount) {
      val child: View = getChildAt(i)
      if (child is NoteGroupView || child is GroupNameEditText) {
        val childCenterX: Float = ViewGeometry.viewCenterX(child)
        val childCenterY: Float = ViewGeometry.viewCenterY(child)
        val halfWidth: Float = (child.width.toFloat() * child.scaleX) / 2.0f
        val halfHeight: Float = (child.height.toFloat() * child.scaleY) / 2.0f
        val childLeft: Float = childCenterX - halfWidth
        val childTop: Float = childCenterY - halfHeight
        // A child counts as inside only if both its scaled top-left and bottom-right corners are
        // in the rectangle. One child outside is enough to frame all groups, so the loop stops
        // there.
        if (!cropBounds.contains(
                childLeft.toInt(), ceil(childTop).toInt()) ||
            !cropBounds.contains(
                (childLeft + (halfWidth * 2)).toInt(),
                ceil(childTop + (halfHeight * 2)).toInt())) {
          needsCrop = true
          break
        }
      }
    }
    // Every group gets the same framed state, and refreshDrawableState runs only when a flag
    // really changes.
    for (i in 0 until childCount) {
      val groupView: NoteGroupView = getChildAt(i) as? NoteGroupView ?: continue
      if (needsCrop != groupView.framed) {
        groupView.framed = needsCrop
        groupView.refreshDrawableState()
      }
      val titleView: GroupNameEditText = groupView.titleView
      if (titleView.highlighted != needsCrop) {
        titleView.highlighted = needsCrop
        titleView.refreshDrawableState()
      }
    }
  }

  /**
   * Sets a child VISIBLE or INVISIBLE by whether its hit rect overlaps visibleRect. Handles are
   * left alone. For a group, shadows and note images follow whether its animated frame overlaps
   * either the crop or the visible rectangle.
   */
  fun updateChildVisibility(child: View) {
    if (child is GroupNameItem) return
    val visible: Rect = visibleRect
    val cropBounds: Rect = childRect
    if (child is NoteGroupView) {
      // The animated frame can differ from the view's laid-out edges while it springs toward a new
      // layout.
      val childHitRect: NoteBounds = child.stateAnimatorHelper
      val target: View = childHitRect.target as View
      target.getHitRect(cropBounds)
      // Shifts each edge of the target's hit rect by the gap between the animated frame and the
      // target's laid-out edge. For example, a target laid out at left 100 whose frame is now at
      // 90 gets hit-rect left moved 10 px to the left.
      cropBounds.left = MathUtils.round(childHitRect.left()) - target.left + cropBounds.left
      cropBounds.top = MathUtils.round(childHitRect.top()) - target.top + cropBounds.top
      cropBounds.right = MathUtils.round(childHitRect.right()) - target.right + cropBounds.right
      cropBounds.bottom = MathUtils.round(childHitRect.bottom()) - target.bottom + cropBounds.bottom
      cropBounds.offset(-scrollX, -scrollY)
      val onScreen: Boolean =
          MathUtils.overlaps(cropBounds, viewportRect) || MathUtils.overlaps(cropBounds, visible)
      // Note views switch only when the group's on-screen state flips. A note becoming visible
      // reloads its image; one leaving keeps its state until applyScale or onStart reloads it.
      if (onScreen != child.noteShadowEnabled) {
        child.noteShadowEnabled = onScreen
        for (i in 0 until child.childCount) {
          val noteView: NoteView = child.getChildAt(i) as NoteView
          if (onScreen != noteView.onScreen) {
            noteView.onScreen = onScreen
            if (onScreen) {
              noteView.reloadImage()
            }
          }
        }
      }
    }
    // Overwrites the scratch rectangle, so a group's visibility uses its current hit rect and not
    // the animated frame above.
    child.getHitRect(cropBounds)
    cropBounds.offset(-scrollX, -scrollY)
    val newVisibility: Int = if (MathUtils.overlaps(cropBounds, visible)) VISIBLE else INVISIBLE
    if (child.visibility != newVisibility) {
      child.visibility = newVisibility
    }
  }

  /**
   * Creates the NoteView for a note unless one exists for its id. The activity, image processor
   * and fragment come from noteViewFactory's component, not from the constructor arguments.
   */
  fun attachNoteView(note: OverlayController) {
    if (noteViews.containsKey(note.state.uuid)) return
    val component: ViewComponent<*> = noteViewFactory.factory
    val activity: Activity = component.activityModule.activity
    val noteImages: ImageProcessor =
        component.singletonComponent.imageRepositoryProvider.get() as ImageProcessor
    val hostFragment: BoardFragment = component.fragmentModule.fragment as BoardFragment
    val view: NoteView = NoteView(activity, noteImages, hostFragment, note, coroutineScope)
    view.setShowSizeLabel(focusedNoteEditing)
    // The containsKey check above means this put never finds an existing view.
    check(noteViews.putIfAbsent(note.state.uuid, view) == null)
    view.ready = fitToScreen
    // Before onStart the view stays inactive and loads nothing; onStart later activates every note
    // view at once.
    if (started) {
      view.active = true
      view.jumpDrawablesToCurrentState()
      view.reloadImage()
    }
  }

  /**
   * Creates and registers the views for a new group; a duplicate group id throws
   * IllegalArgumentException. When the board is already laid out the group is placed at once,
   * otherwise the next onLayout places it.
   */
  fun addGroupView(board: GroupBoard, group: NoteGroup) {
    require(!groupViews.containsKey(group.state.uuid))

    // Note views may already exist, for example when a note moved from another group, and are then
    // reused.
    group.noteList.items.forEach { note: OverlayController ->
      if (!noteViews.containsKey(note.state.uuid)) {
        attachNoteView(note)
      }
    }
    // The title note, kept apart from the group's notes, has its view too (as a note dropped on the
    // title keeps its own), so clearing the title puts it back among them.
    group.state.titleNote?.let { attachNoteView(it) }

    val nameView: GroupNameEditText = GroupNameEditText(context, group)
    // Handles exist only on editable boards; read-only boards pass an empty list and
    // onGroupRemoved finds null handles.
    val nameItems: List<GroupNameItem> = if (editable) {
      listOf(
          GroupNameItem(context, group.state.uuid, Direction.TOP_LEFT).also { addView(it) },
          GroupNameItem(context, group.state.uuid, Direction.TOP_RIGHT).also { addView(it) },
          GroupNameItem(context, group.state.uuid, Direction.BOTTOM_RIGHT).also { addView(it) },
          GroupNameItem(context, group.state.uuid, Direction.BOTTOM_LEFT).also { addView(it) })
    } else {
      emptyList()
    }
    val activity: Activity = groupViewFactory.factory.activityModule.activity
    val groupView: NoteGroupView = NoteGroupView(
        activity,
        group,
        nameView,
        nameItems,
        noteViews)
    // Touch listeners are added only when editable.
    groupView.layoutEnabled = fitToScreen
    if (editable) {
      groupView.setOnClickListener(
          BoardLambdaDispatcher(this, groupView, nameView))
    }

    // Keeps the title half a unit above its group's elevation so it draws over the group frame.
    nameView.setZ(group.elevation + 0.5F)
    nameView.setText(group.state.name)
    // When focus changes, the text typed into the title is passed to board.renameGroup for this
    // group id.
    nameView.setOnFocusChangeListener(
        NoteDetailsFocusListener(
            nameView,
            1,
            { name: String? -> board.renameGroup(group.state.uuid, name) }))
    if (editable) {
      nameView.setOnClickListener(
          BoardLambdaDispatcher(nameView, this, groupView))
    }

    // The handles were added before this line, so in child order they come before the group and
    // its title.
    addView(groupView)
    addView(nameView)
    val view: BoardNoteLayout = BoardNoteLayout(this, groupView, nameView, nameItems)
    groupViews.put(group.state.uuid, view)
    // A group added after onStart is expanded straight away, with drawables jumped so nothing
    // animates; otherwise onStart expands it.
    if (started && !groupView.expanded) {
      groupView.expanded = true
      groupView.jumpDrawablesToCurrentState()
    }
    if (isLaidOut) {
      layoutGroup(view)
    }
    // Recomputes the fragment's empty state from whether its board view has started, and false
    // when it has none.
    fragment.updateEmptyState(fragment.boardView?.started ?: false)
  }

  /**
   * Zooms the parent canvas to a rectangle covering both what is visible now and the given content
   * rectangle. For example, visible 0..100 and target 150..200 (after removing scroll) zoom out to
   * 0..200. Does nothing without a parent.
   */
  fun scrollIntoViewport(left: Float, top: Float, right: Float, bottom: Float) {
    val parent: CanvasView? = parent as CanvasView?
    if (parent == null) return
    val r: RectF = CanvasView.visibleRect(parent, true)
    r.union(left - scrollX, top - scrollY, right - scrollX, bottom - scrollY)
    if (!r.isEmpty) {
      parent.zoomToRect(r, true)
    }
  }

  /**
   * Records the canvas's maximum bitmap size before each draw.
   */
  override fun dispatchDraw(canvas: Canvas) {
    val maxWidth: Int = canvas.getMaximumBitmapWidth()
    val maxHeight: Int = canvas.getMaximumBitmapHeight()
    maxBitmapSize.set(maxWidth, maxHeight)
    super.dispatchDraw(canvas)
  }

  /**
   * Only this view's own state is restored; children are skipped, and titles are restored by hand
   * from SavedState.
   */
  override fun dispatchRestoreInstanceState(container: SparseArray<Parcelable>) {
    dispatchThawSelfOnly(container)
  }

  override fun dispatchSaveInstanceState(container: SparseArray<Parcelable>) {
    dispatchFreezeSelfOnly(container)
  }

  /**
   * Returns the scale for group titles at a canvas zoom. The title's on-screen scale, zoom times
   * result, stays 1 while raw lies in 3..12 and changes in proportion outside that range. For
   * example, with baseDp 6: zoom 0.5 gives raw 6.35, so 1/0.5 = 2.0; zoom 0.1 gives raw 1.27, so
   * (1.27/3)/0.1 ≈ 4.23; zoom 1.0 gives raw 12.7, so about 1.058.
   */
  fun computeGroupScale(scaleFactor: Float): Float {
    // Ratio of pixels per millimetre to pixels per dp, from the display metrics.
    val baseDp: Float = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_MM, 1.0F, resources.displayMetrics) / TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 1.0F, resources.displayMetrics)
    val rawComputed: Float = 76.2F * scaleFactor / baseDp
    var computed: Float = 1.0F
    if (rawComputed < 3.0F) {
      computed = rawComputed / 3.0F
    } else if (rawComputed > 12.0F) {
      computed = rawComputed / 12.0F
    }
    return computed / scaleFactor
  }

  /**
   * Called by the canvas on a zoom change. Groups get stroke widths that stay constant on screen
   * and note views reload their images at the new scale, titles get computeGroupScale, and handles
   * are counter-scaled so they keep their size on screen.
   */
  override fun applyScale(view: CanvasView, scaleFactor: Float) {
    val groupScale: Float = computeGroupScale(scaleFactor)
    for (i in 0 until childCount) {
      val child: View = getChildAt(i)
      if (child is NoteGroupView) {
        // A group already at this scale is skipped, together with all of its notes.
        if (!(scaleFactor != child.noteScale)) continue
        child.noteScale = scaleFactor
        // Dividing by the zoom keeps the stroke the same width on screen, for example 4 px at zoom
        // 0.5 is drawn as an 8 px stroke in view space.
        child.strokePaint.setStrokeWidth(child.strokeWidth / scaleFactor)
        for (j in 0 until child.childCount) {
          val noteView: NoteView = child.getChildAt(j) as NoteView
          noteView.displayScale = scaleFactor
          noteView.reloadImage()
        }
        if (child.visibility == VISIBLE) {
          child.invalidate()
        }
      } else if (child is GroupNameEditText) {
        setScale(child, groupScale)
        val groupNameEditText: GroupNameEditText = child
        // The title background's on-screen scale, used so its stroke width is corrected to that
        // scale as well.
        val iconScale: Float = scaleFactor * groupScale
        val iconState: GroupNameBackground = groupNameEditText.nameBackground
        if (iconScale != iconState.scale) {
          iconState.scale = iconScale
          iconState.strokePaint.setStrokeWidth(iconState.strokeWidth / iconScale)
          iconState.invalidateSelf()
        }
      } else if (child is GroupNameItem) {
        setScale(child, 1 / scaleFactor)
      }
    }
  }

  /**
   * Hit-tests a point in millimetres against a group's title area. Horizontally it uses the
   * title's scaled span clamped to the group's frame, vertically the title's scaled height,
   * widened on every side by a 16 dp slop that stays constant on screen. Without views it falls
   * back to the frame.
   */
  fun isInsideGroup(x: Float, y: Float, group: NoteGroup, note: OverlayController?): Boolean {
    val frame: Bounds = group.frame
    val entry: BoardNoteLayout? = groupViews[group.state.uuid]
    if (entry != null) {
      val nameView: GroupNameEditText = entry.controller
      val left: Float = Math.max(
          pxToMm(resources, ViewGeometry.viewCenterX(nameView) - nameView.scaleX * nameView.layoutWidth / 2.0F),
          frame.left)
      val top: Float = pxToMm(
          resources, ViewGeometry.viewCenterY(nameView) - nameView.scaleY * nameView.height.toFloat() / 2.0F)
      val right: Float = Math.min(
          pxToMm(resources, nameView.scaleX * nameView.layoutWidth / 2.0F + ViewGeometry.viewCenterX(nameView)),
          frame.right)
      val bottom: Float = pxToMm(
          resources, nameView.scaleY * nameView.height.toFloat() / 2.0F + ViewGeometry.viewCenterY(nameView))
      // Dividing by the board scale keeps the slop 16 dp on screen at any zoom; pxToMm below then
      // turns it into board units.
      val baseSlop: Float = TypedValue.applyDimension(
          TypedValue.COMPLEX_UNIT_DIP, 16.0F, context.resources.displayMetrics) / getScale(this)
      // The group's title note gets a wider touch area.
      val titleSlop: Float =
          if (note != null && group.focusedNote === note) {
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 8.0F, context.resources.displayMetrics) / getScale(this)
          } else {
            0.0F
          }
      val slop: Float = pxToMm(resources, baseSlop + titleSlop)
      return x <= right + slop && left - slop <= x && (y <= bottom + slop && top - slop <= y)
    }
    return ViewGeometry.contains(frame, x, y)
  }

  override fun hasOverlappingRendering(): Boolean = false

  /**
   * Canvas callback with the visible and crop rectangles. It stores both, then refreshes every
   * child's visibility and the edge framing, which depend on them.
   */
  override fun layoutWithBounds(view: CanvasView,
                              left: Int,
                              top: Int,
                              right: Int,
                              bottom: Int,
                              cropLeft: Int,
                              cropTop: Int,
                              cropRight: Int,
                              cropBottom: Int) {
    visibleRect.set(left, top, right, bottom)
    viewportRect.set(cropLeft, cropTop, cropRight, cropBottom)
    for (i in 0 until childCount) {
      updateChildVisibility(getChildAt(i))
    }
    updateEdgeStates()
  }

  override fun onTouchEvent(event: MotionEvent): Boolean = touchHandler.onTouchEvent(event)

  /**
   * Lets child views get events until the touch handler leaves its idle interaction, then steals
   * the gesture. Read-only boards never intercept.
   */
  override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
    val handler: BoardTouchHandler = touchHandler
    val pointerGestures = handler.secondaryPointer
    val primaryGestures = handler.primaryPointer
    val owner: BoardView = handler.boardView
    if (!owner.editable) return false
    owner.onBackgroundTap?.invoke()
    val idle: Boolean
    when (event.actionMasked) {
      MotionEvent.ACTION_DOWN -> {
        handler.lastDownTime = event.downTime
        // Finds the topmost child under the down position. Hitting anything turns off canvas fling
        // for this gesture.
        handler.touchedView = ViewGeometry.findTopmostViewAt(
            owner,
            event.getX(event.actionIndex),
            event.getY(event.actionIndex),
            Int.MAX_VALUE,
            BoardLambdaDispatcher(0))
        // Throws IllegalStateException if the primary gesture detector refuses the down event.
        require(primaryGestures.handleTouchEvent(event))
        val touched: View? = handler.touchedView
        val onNote: Boolean = touched is NoteView
        val missed: Boolean = touched == null
        if (!missed) {
          (owner.parent as CanvasView).flingEnabled = false
        }
        if (onNote || missed) {
          // Long press is scheduled only on a note or on empty board, as message 1 at downTime
          // plus the timeout.
          handler.handler.sendEmptyMessageAtTime(1, event.downTime + handler.longPressTimeout)
        }
        idle = handler.interaction is IdleInteraction
      }
      MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
        // Whether to intercept is read before finishInteraction resets the interaction. A cancel
        // is passed so the handler can tell it apart from a release.
        val intercept: Boolean = handler.interaction !is IdleInteraction
        handler.finishInteraction(event.actionMasked == MotionEvent.ACTION_CANCEL)
        return intercept
      }
      MotionEvent.ACTION_MOVE -> {
        handler.onTouchEvent(event)
        idle = handler.interaction is IdleInteraction
      }
      MotionEvent.ACTION_POINTER_DOWN -> {
        // A second finger is taken only while a note is dragged (it rotates the preview).
        return handler.interaction is DraggingNote && pointerGestures.handleTouchEvent(event)
      }
      else -> {
        // Other actions go to the primary detector first and reach the secondary one only if the
        // primary does not handle them.
        if (!primaryGestures.handleTouchEvent(event)) {
          pointerGestures.handleTouchEvent(event)
        }
        idle = handler.interaction is IdleInteraction
      }
    }
    return !idle
  }

  /**
   * Double-tap zoom. It zooms to the highest-elevation group under the tap, or else to the group
   * nearest the tap. If the canvas is already fitted to that group, so nothing moves, it zooms out
   * to all content.
   */
  override fun onZoomAt(view: CanvasView, tapX: Float, tapY: Float) {
    // Cancels the touch handler's pending message 2 so it cannot fire after the zoom.
    touchHandler.handler.removeMessages(2)
    var nearestGroup: NoteGroupView? = null
    // Walks children from last to first. A later child replaces the current pick only if its z is
    // strictly higher.
    for (i in childCount - 1 downTo 0) {
      val child: View = getChildAt(i)
      if (child is NoteGroupView && ViewGeometry.isOnDrawnView(child, tapX, tapY) &&
          (nearestGroup == null || child.z > nearestGroup.z)) {
        nearestGroup = child
      }
    }
    if (nearestGroup == null) {
      // No group under the tap: the distance uses content coordinates, tap plus scroll. The strict
      // compare keeps the earliest-inserted group on ties, and a board with one group simply picks
      // it.
      val it: Iterator<BoardNoteLayout> = groupViews.values.iterator()
      var nearest: BoardNoteLayout? = if (it.hasNext()) it.next() else null
      if (nearest != null && it.hasNext()) {
        var minDist: Float =
            ViewGeometry.distanceToDrawnView(
                nearest.noteView,
                scrollX + tapX,
                scrollY + tapY)
        do {
          val groupEntry: BoardNoteLayout = it.next()
          val dist: Float =
              ViewGeometry.distanceToDrawnView(
                  groupEntry.noteView,
                  scrollX + tapX,
                  scrollY + tapY)
          if (java.lang.Float.compare(minDist, dist) > 0) {
            minDist = dist
            nearest = groupEntry
          }
        } while (it.hasNext())
      }
      nearestGroup = nearest?.noteView
      if (nearestGroup == null) return
    }

    val group: NoteGroup = nearestGroup.group
    val groupFrame: Rect = Rect(
        nearestGroup.left,
        nearestGroup.top,
        nearestGroup.right,
        nearestGroup.bottom)
    // An empty frame means the group has no usable size, so its state is logged and reported and
    // nothing is zoomed.
    if (groupFrame.isEmpty()) {
      val debug = Timber.Forest
      debug.d("boardView.isAttachedToWindow = %s", isAttachedToWindow)
      debug.d("child.isAttachedToWindow = %s", nearestGroup.isAttachedToWindow())
      debug.d("boardView.isLaidOut = %s", isLaidOut)
      debug.d("child.isLaidOut = %s", nearestGroup.isLaidOut)
      debug.d("child.group.frame = %s", group.frame)
      debug.d("child.group.notes.size = %d", group.noteList.items.size)
      ErrorReporter.report(
          IllegalArgumentException("GroupView was empty: $nearestGroup"))
      return
    }

    // Turns content coordinates into the canvas's viewport coordinates.
    groupFrame.offset(-scrollX, -scrollY)
    // Zooming to a group clears the selection, which also clears title focus.
    setSelectedGroup(null)
    // programmaticScrollDepth is raised while zooming and lowered in finally, even if a zoom throws.
    view.programmaticScrollDepth++
    try {
      val prevZoom: Float = view.currentZoom
      val prevScrollX: Int = view.clampedScrollX
      val prevScrollY: Int = view.clampedScrollY
      view.zoomToRectCoords(
          groupFrame.left.toFloat(),
          groupFrame.top.toFloat(),
          groupFrame.right.toFloat(),
          groupFrame.bottom.toFloat(),
          true)
      // Exact equality means the zoom was a no-op because the view already shows this group, so
      // the second double-tap zooms out to fit.
      if (prevZoom == view.currentZoom &&
          prevScrollX == view.clampedScrollX &&
          prevScrollY == view.clampedScrollY) {
        zoomToFitContent(view)
      }
    } finally {
      view.programmaticScrollDepth--
    }
  }

  /**
   * Places a group and its title from the model frame in pixels. The frame's left and top are
   * moved out by the view's padding, and the title is centred horizontally on the group with its
   * vertical centre on the group's top edge. For example, frame 100..500 with a 120 px wide title
   * gives 240..360; top 200 with a 40 px tall title gives 180..220.
   */
  fun layoutGroup(entry: BoardNoteLayout) {
    val groupView: NoteGroupView = entry.noteView
    val groupName: GroupNameEditText = entry.controller
    val viewportFrame: Bounds = groupView.group.frame
    val left: Float = mmToPx(resources, viewportFrame.left) - groupView.getPaddingLeft()
    val top: Float = mmToPx(resources, viewportFrame.top) - groupView.getPaddingTop()
    val width: Float = groupView.measureWidth()
    val height: Float = groupView.measureHeight()
    // Sets target bounds on the group's animator helper, which carries the movable and neighbour
    // flags, rather than laying the view out directly.
    groupView.stateAnimatorHelper.setFrame(
        left, top, left + width, top + height, entry.isMovable(), entry.hasNoLeftNeighbor(), entry.hasNoRightNeighbor())
    updateChildVisibility(groupView)

    val frameLeft: Float = groupView.stateAnimatorHelper.left()
    val nameLeft: Float = (groupView.stateAnimatorHelper.right() + frameLeft - groupName.getMeasuredWidth()) / 2
    val nameTop: Float = groupView.stateAnimatorHelper.top() - groupName.getMeasuredHeight() / 2
    val nameRight: Float = nameLeft + groupName.getMeasuredWidth()
    val nameBottom: Float = nameTop + groupName.getMeasuredHeight()
    val pinned: Boolean = entry.isMovable()
    // The pinned flag is passed only when the group is movable and the title's current rounded
    // frame already has its measured size, so a title whose size changed is not pinned.
    groupName.helper.setFrame(
        nameLeft,
        nameTop,
        nameRight,
        nameBottom,
        pinned && (groupName.getMeasuredWidth() ==
            (MathUtils.round(groupName.helper.right()) - MathUtils.round(groupName.helper.left()))) &&
            (groupName.getMeasuredHeight() ==
                (MathUtils.round(groupName.helper.bottom()) - MathUtils.round(groupName.helper.top()))),
        entry.hasNoLeftNeighbor(),
        entry.hasNoRightNeighbor())
    updateChildVisibility(groupName)
    // Anchors are assigned after both frames are set, since they derive from them.
    entry.assignAnchors()
  }

  /**
   * With no children the interface default runs. Otherwise it fits the bounding box of every
   * child's scaled size, capped at zoom 0.4, for up to 6 attempts.
   */
  override fun zoomToFitContent(view: CanvasView) {
    if (childCount == 0) {
      super<NestedScrollTarget>.zoomToFitContent(view)
      return
    }
    // Group names scale with the zoom, so the fit is repeated until the zoom settles.
    var previousZoom: Float = 0.0F
    var attempt: Int = 0
    while (attempt < 6) {
      // Titles are rescaled for the current zoom before measuring, because their size in view
      // space depends on it.
      val nameScale: Float = computeGroupScale(view.currentZoom)
      for (entry: BoardNoteLayout in groupViews.values) {
        setScale(entry.controller, nameScale)
      }
      var maxRight: Int = Int.MIN_VALUE
      var minLeft: Int = Int.MAX_VALUE
      var minTop: Int = Int.MAX_VALUE
      var maxBottom: Int = Int.MIN_VALUE
      for (i in 0 until childCount) {
        val child: View = getChildAt(i)
        val centerX: Int = (child.right + child.left) / 2
        val centerY: Int = (child.bottom + child.top) / 2
        // getScale(child) enlarges or shrinks each child around its centre, so the bounds use
        // centre plus or minus half the scaled size.
        val scaledWidth: Int = MathUtils.round(getScale(child) * child.width.toFloat())
        val scaledHeight: Int = MathUtils.round(getScale(child) * child.height.toFloat())
        val halfWidth: Int = scaledWidth / 2
        minLeft = Math.min(minLeft, centerX - halfWidth)
        val halfHeight: Int = scaledHeight / 2
        minTop = Math.min(minTop, centerY - halfHeight)
        maxRight = Math.max(maxRight, centerX + halfWidth)
        maxBottom = Math.max(maxBottom, centerY + halfHeight)
      }
      // Bounds are moved into viewport coordinates by subtracting the scroll offset.
      val boundsCenterX: Int = (minLeft + maxRight) / 2 - scrollX
      val boundsCenterY: Int = (minTop + maxBottom) / 2 - scrollY
      val boundsHalfWidth: Int = (maxRight - minLeft) / 2
      val boundsHalfHeight: Int = (maxBottom - minTop) / 2
      val bounds: Rect = Rect(
          boundsCenterX - boundsHalfWidth,
          boundsCenterY - boundsHalfHeight,
          boundsCenterX + boundsHalfWidth,
          boundsCenterY + boundsHalfHeight)
      view.zoomToRectCoords(bounds.left.toFloat(), bounds.top.toFloat(), bounds.right.toFloat(), bounds.bottom.toFloat(), true)
      var zoom: Float = view.currentZoom
      if (zoom > 0.4F) {
        zoom = 0.4F
      }
      // Re-zooms around the point at half this view's width and height, with the zoom held at most
      // 0.4.
      view.zoomAroundPoint(zoom, width / 2.0F, height / 2.0F)
      val newZoom: Float = view.currentZoom
      // The loop stops once one attempt leaves the zoom where the last one did, so title rescaling
      // has settled.
      if (newZoom == previousZoom) {
        break
      }
      attempt++
      previousZoom = newZoom
    }
  }

  /**
   * getValue throws NoSuchElementException if the group has no views.
   */
  fun onGroupFrameChanged(board: GroupBoard, group: NoteGroup) {
    layoutGroup(groupViews.getValue(group.state.uuid))
  }

  /**
   * Clears the selection first if it pointed at this group, then fades out and detaches the
   * group's views. A group without an entry returns after that step.
   */
  fun onGroupRemoved(board: GroupBoard, group: NoteGroup) {
    if (currentSelection == group.state.uuid) {
      setSelectedGroup(null)
    }
    val entry: BoardNoteLayout = groupViews.remove(group.state.uuid) ?: return
    val groupView: NoteGroupView = entry.noteView
    groupView.expanded = false
    removeViewAnimated(groupView)
    removeViewAnimated(entry.controller)
    // Handles are null on read-only boards.
    entry.firstHandle?.let { removeViewAnimated(it) }
    entry.secondHandle?.let { removeViewAnimated(it) }
    entry.thirdHandle?.let { removeViewAnimated(it) }
    entry.fourthHandle?.let { removeViewAnimated(it) }
    // Note views, the title note's included unless a merge carried it into another group, are
    // dropped from the map and their loads cancelled.
    for (note: OverlayController in group.noteList.items) {
      noteViews.remove(note.state.uuid)?.cancelLoad()
    }
    // The title note is removed here only while its selected value is null.
    group.state.titleNote?.takeIf { it.selected == null }?.let { noteViews.remove(it.state.uuid)?.cancelLoad() }
    fragment.updateEmptyState(fragment.boardView?.started ?: false)
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
  }

  /**
   * Recentres contentBounds in the new size, moving the scroll origin if it changed, then places
   * every group and title, the cursor, and any pending popup restore.
   */
  override fun onLayout(changed: Boolean,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int) {
    contentBounds.let { cb ->
      if (cb.centerRectIn(
              pxToMm(resources, getWidth().toFloat()),
              pxToMm(resources, getHeight().toFloat()))) {
        updateCanvasBounds(!isInLayout)
      }
    }
    for (entry: BoardNoteLayout in groupViews.values) {
      layoutGroup(entry)
      // The group's frame follows layoutGroup's springs; its own layout places its notes.
      entry.noteView.run { layout(this.left, this.top, this.right, this.bottom) }
      // So is its title's, whose own layout lets its centred single line scroll into view.
      entry.controller.run { layout(this.left, this.top, this.right, this.bottom) }
    }

    cursorView?.let { cursor ->
      cursor.layout(0, 0, cursor.getMeasuredWidth(), cursor.getMeasuredHeight())
      centerCursor(cursor)
    }
    // Runs now that the view is laid out; applyPendingRestore still returns unless the view has
    // started and a restore is pending.
    applyPendingRestore(true)
    updateEdgeStates()
  }

  /**
   * Minimum size is refreshed before super.onMeasure so the suggested minimum uses the current
   * board bounds. Every child gets the same specs.
   */
  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    updateMinimumSize()
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    measureChildren(widthMeasureSpec, heightMeasureSpec)
    contentBounds.let { cb ->
      if (cb.centerRectIn(
              pxToMm(resources, getMeasuredWidth().toFloat()),
              pxToMm(resources, getMeasuredHeight().toFloat()))) {
        updateCanvasBounds(!isInLayout)
      }
    }
  }

  /**
   * Anything other than SavedState throws IllegalArgumentException. The selection is restored only
   * if its group still has views, and title states are applied only to groups that still exist.
   */
  public override fun onRestoreInstanceState(parcelable: Parcelable?) {
    require(parcelable is SavedState)
    val state: SavedState = parcelable
    val groupUuid: ContentUuid? = state.selectedGroupUuid
    super.onRestoreInstanceState(state.superState)
    if (groupUuid != null && groupViews.containsKey(groupUuid)) {
      setSelectedGroup(groupUuid)
    }
    state.groupNameStates.forEach { entry ->
      val id: ContentUuid = entry.key
      val nameState = entry.value
      groupViews[id]?.run { controller.onRestoreInstanceState(nameState) }
    }
    // The popup is reopened later by applyPendingRestore, immediately if laid out and started,
    // otherwise from onLayout or onStart.
    restoreSelectionPending = state.isGroupMenuShown
    pendingNoteTitle = state.selectedLayoutType
    applyPendingRestore(isLaidOut)
  }

  /**
   * Saves the selection, whether the group popup was showing, the layout type previewed in it, and
   * each title's state.
   */
  public override fun onSaveInstanceState(): Parcelable {
    val state: Parcelable? = super.onSaveInstanceState()
    val selectedUuid: ContentUuid? = currentSelection
    // After onStop the popup is already dismissed, so the flag onStop recorded is saved instead.
    val popupState: Boolean =
        if (started) {
          (popupHolder.popupWindow as PopupWindow?)?.isShowing ?: false
        } else {
          restoreSelectionPending
        }

    // A layout type is saved only if the group's current type is a different instance from its
    // committed state's type, meaning a preview is active.
    val expandedNoteUuid: BoardGridMode? = if (started) {
      val selected: ContentUuid? = currentSelection
      val entry: BoardNoteLayout? = if (selected != null) groupViews[selected] else null
      entry?.noteView?.group?.let { group ->
        if (group.layoutType !== group.state.layoutType) group.layoutType else null
      }
    } else {
      pendingNoteTitle
    }

    val nameStates: LinkedHashMap<ContentUuid, GroupNameState> =
        groupViews.mapValuesTo(LinkedHashMap()) { (_, entry) ->
          entry.controller.onSaveInstanceState()
        }

    return SavedState(state, selectedUuid, popupState, expandedNoteUuid, nameStates)
  }

  /**
   * Recentres contentBounds regardless of the result and updates the scroll origin and layout
   * params without requesting another layout.
   */
  override fun onSizeChanged(width: Int, height: Int, oldWidth: Int, oldHeight: Int) {
    super.onSizeChanged(width, height, oldWidth, oldHeight)
    contentBounds.let { cb ->
      cb.centerRectIn(
          pxToMm(resources, getMeasuredWidth().toFloat()),
          pxToMm(resources, getMeasuredHeight().toFloat()))
    }
    updateCanvasBounds(false)
  }

  /**
   * Expands all groups and activates all note views, jumping drawables so no state animation
   * plays, and reloads images. A restore left pending while stopped runs now if the view is laid
   * out.
   */
  override fun onStart(owner: LifecycleOwner) {
    if (started) return
    started = true
    groupViews.values.forEach { entry: BoardNoteLayout ->
      if (!entry.noteView.expanded) {
        entry.noteView.expanded = true
        entry.noteView.jumpDrawablesToCurrentState()
      }
    }

    noteViews.values.forEach { noteView: NoteView ->
      noteView.active = true
      noteView.jumpDrawablesToCurrentState()
      noteView.reloadImage()
    }

    if (restoreSelectionPending && isLaidOut) {
      applyPendingRestore(isLaidOut)
    }
  }

  /**
   * Collapses groups, cancels image loads and records whether the popup was showing. A previewed
   * layout type is kept in pendingNoteTitle and the group's state is reloaded before the popup is
   * dismissed.
   */
  override fun onStop(owner: LifecycleOwner) {
    if (!started) return
    started = false
    groupViews.values.forEach { entry: BoardNoteLayout -> entry.noteView.expanded = false }
    noteViews.values.forEach { noteView: NoteView -> noteView.cancelLoad() }
    val popup: BoardPresenter = popupHolder
    restoreSelectionPending = (popup.popupWindow as PopupWindow?)?.isShowing ?: false
    if ((popup.popupWindow as PopupWindow?)?.isShowing ?: false) {
      val selected: ContentUuid? = currentSelection
      val entry: BoardNoteLayout? = if (selected != null) groupViews[selected] else null
      val noteGroup: NoteGroup? = entry?.noteView?.group
      if (noteGroup != null) {
        val style: BoardGridMode? = noteGroup.layoutType
        if (style !== noteGroup.state.layoutType) {
          // Keep the previewed style so it can be applied again once the popup is restored.
          pendingNoteTitle = style
          // Reloads the group's state, with the previewed type already kept in pendingNoteTitle.
          board.groupsByUuid[noteGroup.state.uuid]?.reloadState()
        }
      }
      (popup.popupWindow as PopupWindow?)?.dismiss()
      popup.popupWindow = null
    }

    titlePopup?.dismiss()
    titlePopup = null
    // Drops title focus and the keyboard so no title stays in edit mode while stopped.
    clearGroupNameFocus()
    jumpDrawablesToCurrentState()
  }

  /**
   * Removes focus from every title and makes them unfocusable in touch mode as well, so a tap does
   * not start editing until focusGroupName enables it again.
   */
  fun clearGroupNameFocus() {
    for (entry in groupViews.values) {
      val nameView: GroupNameEditText = entry.controller
      nameView.clearFocus()
      nameView.setFocusable(false)
      nameView.setFocusableInTouchMode(nameView.isFocusable())
      hideSoftInputMethod(nameView)
    }
  }

  /**
   * Fades a visible child to transparent, disabled so it takes no input, and removes it from the
   * end action. Children that are already invisible or fully transparent are removed immediately;
   * views with another parent are ignored.
   */
  fun removeViewAnimated(child: View) {
    if (child.parent != this) return
    if (child.visibility == View.VISIBLE && child.alpha > 0.0F) {
      // Running host animations are cancelled first so they do not fight the fade.
      if (child is HostProvider) {
        child.getHost().cancelAnimations()
      }
      child.forceHasOverlappingRendering(false)
      child.setEnabled(false)
      child.animate()
          .alpha(0.0F)
          .withEndAction(RemoveViewAction(this, 12, child))
          .setListener(AnimatorEndListener(this, 2, child))
    } else {
      removeView(child)
    }
  }

  /**
   * Drops the note's view and cancels its image load; unknown ids are ignored.
   */
  fun onNoteRemoved(board: GroupBoard, note: OverlayController) {
    noteViews.remove(note.state.uuid)?.cancelLoad()
  }

  /**
   * Animates a note that was dropped on a group's title: the note starts centred on the title at
   * half scale and transparent, then its animators bring it back toward its own place at full
   * scale. Returns early if either view is missing.
   */
  fun onGroupNoteChanged(group: NoteGroup, title: OverlayController) {
    val noteView: NoteView = noteViews[title.state.uuid] ?: return
    val groupView: View = groupViews[group.state.uuid]?.noteView ?: return
    val groupName: GroupNameEditText = groupViews[group.state.uuid]?.controller ?: return

    // The title centre is converted into the group's coordinates by adding the group's scroll and
    // subtracting its position, then moved by half the note's width so the note's centre lands
    // there.
    noteView.setX(
        ViewGeometry.viewCenterX(groupName) + groupView.scrollX - groupView.x -
            (noteView.width.toFloat() / 2.0f))
    noteView.setY(
        ViewGeometry.viewCenterY(groupName) + groupView.scrollY - groupView.y -
            (noteView.height.toFloat() / 2.0f))
    noteView.setAlpha(0.0F)
    setScale(noteView, 0.5F)

    val animator: ViewAnimators = noteView.getHost()
    animator.getSecondaryAnimators().first.animateTo(0.0F)
    animator.getSecondaryAnimators().second.animateTo(0.0F)
    animator.getRotationAnimator().animateTo(1.0F)
    animator.getPrimaryAnimators().animateTo(1.0F, 1.0F)
  }

  /**
   * When not suppressed, measures and lays out this view at once with the fixed spec at its
   * current bounds, without calling the parent. Repeated requests while detached or already
   * pending are ignored.
   */
  override fun requestLayout() {
    if (layoutSuppressed) {
      layoutRequestedWhileSuppressed = true
      return
    }
    if (!isAttachedToWindow || isLayoutRequested) return
    forceLayout()
    val spec: Int = CaptureFields.measureSpec
    measure(spec, spec)
    layout(left, top, right, bottom)
  }

  /**
   * Turning suppression off replays, once, the layout that requestLayout deferred while
   * suppressed.
   */
  override fun suppressLayout(suppress: Boolean) {
    super.suppressLayout(suppress)
    layoutSuppressed = suppress
    if (!suppress && layoutRequestedWhileSuppressed) {
      layoutRequestedWhileSuppressed = false
      forceLayout()
      val spec: Int = CaptureFields.measureSpec
      measure(spec, spec)
      layout(left, top, right, bottom)
    }
  }

  /**
   * Clears the title's drag-hover and drop-target states, reapplies the group colour, and resets
   * the text only if the name changed. After a new text the title scrolls to the horizontal
   * position of its first character.
   */
  fun onGroupUpdated(board: GroupBoard, group: NoteGroup) {
    val groupView: NoteGroupView = groupViews.getValue(group.state.uuid).noteView
    val nameView: GroupNameEditText = groupView.titleView
    nameView.dragHovered = false
    nameView.refreshDrawableState()
    nameView.titleDropTarget = false
    nameView.refreshDrawableState()
    val current: NoteGroup = groupView.group
    groupView.applyColor(current.state.color, true)
    if (nameView.text?.toString() != current.state.name) {
      nameView.setText(current.state.name)
      if (nameView.layout != null) {
        val layout: Layout? = nameView.layout
        nameView.setScrollX(
            if (layout != null) {
              MathUtils.round(layout.getPrimaryHorizontal(0))
            } else {
              0
            })
      }
    }
  }

  /**
   * Makes the title focusable and focuses it. If the window already has focus and the title took
   * it, the keyboard is shown in a post; otherwise a listener waits for window focus. Any group
   * popup is closed.
   */
  fun focusGroupName(groupView: NoteGroupView) {
    val nameView: GroupNameEditText = groupViews.getValue(groupView.groupUuid()).controller
    nameView.setFocusable(true)
    nameView.setFocusableInTouchMode(nameView.isFocusable())
    val openKeyboard: ActionDispatcher = ActionDispatcher(3, nameView)
    nameView.requestFocus()
    if (nameView.hasWindowFocus()) {
      if (nameView.isFocused()) {
        // Showing the keyboard is posted so it runs after focus has been applied.
        nameView.post(ShowKeyboardAction(nameView, openKeyboard))
      }
    } else {
      nameView.viewTreeObserver.addOnWindowFocusChangeListener(
          FocusPostListener(nameView, openKeyboard))
    }
    val popup: BoardPresenter = popupHolder
    (popup.popupWindow as PopupWindow?)?.dismiss()
    popup.popupWindow = null
  }

  /**
   * Renames only for a non-blank title. A blank title leaves the name unchanged and opens the
   * title for editing instead.
   */
  fun renameGroup(group: ContentUuid, title: String?) {
    val groupView: NoteGroupView = groupViews.getValue(group).noteView
    val bd: GroupBoard = board
    if (!title.isNullOrBlank()) {
      bd.renameGroup(group, title)
    }
    // If a note was dropped onto this title, the drop is completed now: the handler is cleared,
    // the listener is notified, the note's view is removed and the group is re-laid out and
    // announced as a snapshot.
    val pending = bd.dragHandler
    if (pending != null) {
      val note: OverlayController = pending.overlay
      val pendingGroup: NoteGroup = pending.group
      bd.dragHandler = null
      bd.listener?.onNoteGroupChanged(
          bd, pendingGroup, note, pendingGroup.focusedNote)
      bd.boardView?.onNoteRemoved(bd, note)
      pendingGroup.layoutEngine.relayout()
      pendingGroup.updateLayoutBounds()
      bd.listener?.onNoteChanged(bd, pendingGroup.createSnapshot())
    }
    val nameView: GroupNameEditText = groupView.titleView
    nameView.dragHovered = false
    nameView.refreshDrawableState()
    nameView.titleDropTarget = false
    nameView.refreshDrawableState()
    groupView.onGroupUpdated(groupView.group)
    if (!title.isNullOrBlank()) {
      return
    }
    focusGroupName(groupView)
  }

  /**
   * Redraws, then runs GroupRevealAction for this group once, just before the next draw.
   */
  fun postSelectionUpdate(uuid: ContentUuid) {
    invalidate()
    OneShotPreDrawListener.add(this, GroupRevealAction(this, this, uuid))
  }

  /**
   * Selects a group, or clears the selection with null. Each group view's selected state and
   * handles change only when they differ, and the selected group is brought to the front. Clearing
   * the selection also clears title focus.
   */
  fun setSelectedGroup(uuid: ContentUuid?) {
    if (uuid == selectedGroup) return
    selectedGroup = uuid
    groupViews.values.forEach { entry: BoardNoteLayout ->
      val group: NoteGroupView = entry.noteView
      val isSelected: Boolean = group.groupUuid() == uuid
      if (group.isSelected != isSelected) {
        group.setSelected(isSelected)
        entry.updateHandleState()
      }
      if (isSelected) {
        board.bringGroupToFront(group.groupUuid())
      }
    }

    if (uuid == null) {
      clearGroupNameFocus()
    }
  }

  /**
   * Only records the id; openGroupUuid ignores it once the group's views are gone.
   */
  fun openGroup(uuid: ContentUuid) {
    openedGroup = uuid
  }

  /** The opened group while it still has a view on the board. */
  fun openGroupUuid(): ContentUuid? = openedGroup?.takeIf { groupViews.containsKey(it) }

  /**
   * Reopens the group popup saved by onStop or a restore, and applies the previewed layout type
   * again. It needs a pending restore, a laid-out view and a started view; otherwise it waits for
   * the next call. The pending state is cleared even when the selected group no longer has views.
   */
  fun applyPendingRestore(laidOut: Boolean) {
    if (!restoreSelectionPending || !laidOut || !started) return
    val selected: ContentUuid? = currentSelection
    val entry: BoardNoteLayout? = if (selected != null) groupViews[selected] else null
    if (entry != null) {
      // The popup shown when the board stopped opens again (a dismiss then stores the previewed type).
      coroutineScope.launch { popupHolder.openGroupPopup(entry) }
      pendingNoteTitle?.let { style ->
        board.groupsByUuid[entry.noteView.groupUuid()]?.changeLayoutType(style)
      }
      jumpDrawablesToCurrentState()
    }
    restoreSelectionPending = false
    pendingNoteTitle = null
  }

  companion object Static {
    const val DEFAULT_MODE: Int = 0
    private val ZOOM_RANGE_EXPANDED: ClosedFloatingPointRange<Float> = 3.0F..12.0F

    @JvmStatic
    fun centerCursor(cursor: DropPreviewView) {
      cursor.offsetLeftAndRight(
          MathUtils.round(
              TypedValue.applyDimension(
                  TypedValue.COMPLEX_UNIT_MM, cursor.offset.x, cursor.resources.displayMetrics) -
                  cursor.width / 2.0F) - cursor.left)
      cursor.offsetTopAndBottom(
          MathUtils.round(
              TypedValue.applyDimension(
                  TypedValue.COMPLEX_UNIT_MM, cursor.offset.y, cursor.resources.displayMetrics) -
                  cursor.height / 2.0F) - cursor.top)
    }
  }
}
