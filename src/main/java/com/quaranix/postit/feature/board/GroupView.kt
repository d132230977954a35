/*
 * Draws one board group as a rounded, filled and outlined box with an animatable background
 * drawable, and hosts the NoteView children of that group. It registers itself as a Group.Listener
 * in init, so note additions, removals, attachments, z-index, state and animation events from the
 * model drive view adds, removals, relayouts and drawable-state refreshes. Each note's position
 * comes from its model bounds offset by the group padding, and is applied through that NoteView's
 * layoutAnimator rather than set directly. A single chromeAlpha value fades the name view, visible
 * drag handles, background drawable and both paints together, either directly or through a lazily
 * created ObjectAnimator.
 */
package com.quaranix.postit.feature.board

import android.animation.AnimatorInflater
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.FloatProperty
import android.view.PointerIcon
import android.view.View
import androidx.annotation.Keep
import androidx.core.view.forEach
import app.notes.core.data.NoteEntity
import app.notes.core.feature.board.BackgroundDrawable
import app.notes.core.feature.board.DragHandle
import app.notes.core.feature.board.GroupSpacing
import app.notes.core.feature.board.LayoutAnimator
import app.notes.core.feature.board.NoteClickHandler
import app.notes.core.feature.board.NoteClickListener
import app.notes.core.feature.board.NoteView
import app.notes.core.feature.board.R
import app.notes.core.feature.board.setBounds
import app.notes.core.model.Group
import app.notes.core.model.GroupLayoutMode
import app.notes.core.model.NoteItem
import app.notes.core.util.Uuid
import app.toolkit.utils.ui.view.Colors
import app.toolkit.utils.ui.view.DrawableViewGroup
import b.f.a.c.v.z_2
import b.h.b.h.b_2
import kotlin.math.abs
import kotlin.math.max
import s.b.k.n

@SuppressLint("ViewConstructor")
class GroupView constructor(
  context: Context,
  val group: Group,
  val nameView: GroupNameView,
  private val dragHandles: List<DragHandle>,
  private val noteViews: Map<NoteEntity, NoteView>,
  private val noteClickListener: NoteClickListener
) : DrawableViewGroup(context), Group.Listener {

  companion object {
    /**
     * Merged into the drawable state by onCreateDrawableState while frameVisible is true.
     */
    internal val FRAMED_STATE = intArrayOf(R.attr.state_framed)
    /**
     * Both attributes are merged together whenever the group is a drag target, so one flag sets
     * both the can-accept and hovered states.
     */
    private val DRAG_STATE =
      intArrayOf(android.R.attr.state_drag_can_accept, android.R.attr.state_drag_hovered)

    /**
     * Lets the ObjectAnimator in setChromeVisible drive chromeAlpha through its setter, so every
     * animation frame runs the full update of the name view, handles, drawable and paints.
     */
    private val CHROME_ALPHA = object : FloatProperty<GroupView>("chromeAlpha") {
      override fun get(view: GroupView) = view.chromeAlpha
      override fun setValue(view: GroupView, value: Float) {
        view.chromeAlpha = value
      }
    }
  }

  private val strokeWidth = n.d0(resources, 1f)
  /**
   * Painted explicitly in dispatchDraw before the children, and sized to the padded content area
   * in onLayout.
   */
  private val backgroundDrawable = BackgroundDrawable(context, group).also { addDrawable(it, false) }

  private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    style = Paint.Style.FILL
  }

  private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    style = Paint.Style.STROKE
    strokeWidth = this@GroupView.strokeWidth
  }

  /**
   * Jumped to its end by jumpDrawablesToCurrentState.
   */
  val layoutAnimator = LayoutAnimator(this)

  /**
   * A counter rather than a flag, so nested suppressions stay balanced; each increment is paired
   * with a decrement in a finally block, and requestLayout passes through only at zero.
   */
  private var layoutSuppressCount = 0

  @JvmField
  var selected = false
  private var chromeAnimator: ObjectAnimator? = null

  /**
   * Drawable state is refreshed only on a real change, but the name view receives the value on
   * every assignment.
   */
  var frameVisible = false
    set(value) {
      if (value != field) {
        field = value
        refreshDrawableState()
      }
      nameView.frameVisible = value
    }

  // Divides the base corner radius drawn in onDraw
  var cornerRadiusScale = 1f

  /**
   * Target visibility, updated at the end of setChromeVisible; chromeAlpha may still be animating
   * toward it.
   */
  private var chromeVisible = true
  /**
   * Scales the name view, the visible drag handles, the background drawable and both paints
   * together. A hidden name and hidden handles keep their alpha.
   */
  private var chromeAlpha = 1f
    set(alpha) {
      // Skips the fan-out and invalidation when the same value is set again.
      if (alpha == field) return
      field = alpha

      if (nameView.labelVisible) nameView.alpha = alpha

      dragHandles.forEach { dragHandle ->
        if (dragHandle.visible) {
          dragHandle.alpha = alpha
        }
      }

      // A Drawable takes alpha on a 0 to 255 scale, so chromeAlpha 1 maps to 255.
      backgroundDrawable.alpha = b_2.o2(255 * alpha)
      // Paints are recomputed from the stored, unfaded colors, so repeated fades never compound; a
      // color at alpha 200 with chromeAlpha 0.5 ends up at about 100.
      fillPaint.color = Colors.multiplyAlpha(groupBackgroundColor, alpha)
      strokePaint.color = Colors.multiplyAlpha(groupOutlineColor, alpha)

      invalidate()
    }

  /**
   * Keep stops code shrinking from renaming or removing these accessors, so they stay reachable by
   * name.
   */
  @get:Keep
  @set:Keep
  var groupBackgroundColor = fillPaint.color
    set(value) {
      field = value
      fillPaint.color = Colors.multiplyAlpha(value, chromeAlpha)
      invalidate()
    }

  @get:Keep
  @set:Keep
  var groupOutlineColor = strokePaint.color
    set(value) {
      field = value
      strokePaint.color = Colors.multiplyAlpha(value, chromeAlpha)
      invalidate()
    }

  /**
   * Checked first in layoutNote; false makes every note move jump straight to its target bounds.
   */
  var animateNoteLayoutChanges = true

  val uuid: Uuid get() = group.id.value

  /**
   * Derived from group.size through resources, plus horizontal padding; onMeasure uses it and
   * ignores the parent's measure specs.
   */
  val wantedWidth: Float get() {
    return z_2.v2(resources, z_2.Q1(group.size)) + paddingLeft + paddingRight
  }

  val wantedHeight: Float get() {
    return z_2.v2(resources, z_2.l1(group.size)) + paddingTop + paddingBottom
  }

  /**
   * Forwards to every child; the cast requires all children to be NoteViews, otherwise it throws
   * ClassCastException.
   */
  internal var groupVisible = true
    set(value) {
      if (value == field) return
      field = value
      forEach { view ->
        val noteView = view as NoteView
        noteView.setNoteVisible(value)
      }
    }

  init {
    // ViewGroups skip onDraw by default; this enables the rounded fill and outline drawn there.
    setWillNotDraw(false)
    clipChildren = false
    clipToPadding = false

    setPadding(
      b_2.o2(z_2.v2(resources, GroupSpacing.padding.left)),
      b_2.o2(z_2.v2(resources, GroupSpacing.padding.top)),
      b_2.o2(z_2.v2(resources, GroupSpacing.padding.right)),
      b_2.o2(z_2.v2(resources, GroupSpacing.padding.bottom))
    )

    stateListAnimator =
      AnimatorInflater.loadStateListAnimator(context, R.animator.board_group)
    pointerIcon = PointerIcon.getSystemIcon(context, PointerIcon.TYPE_CONTEXT_MENU)

    group.addListener(this)

    // Applies the group's current zIndex at construction instead of waiting for a callback.
    onGroupZChanged(group)

    // Every note must have an entry in noteViews, or getValue throws NoSuchElementException. Notes
    // added here get a plain listener that calls noteClickListener, whereas notes attached later
    // get a NoteClickHandler.
    z_2.W3(group.notes).forEach { note ->
      val noteView = noteViews.getValue(note.entry.entity)
      noteView.setOnClickListener { noteClickListener.onNoteClick(noteView.note.entry.entity) }
      addView(noteView)
    }
  }

  override fun onGroupZChanged(group: Group) {
    // The name view and drag handles sit half a unit above the group so they draw over it; for
    // zIndex 3 they get 3.5.
    z = group.zIndex
    nameView.z = z + 0.5f
    dragHandles.forEach { it.z = z + 0.5f }
  }

  /**
   * Also finishes pending note layout animation and hands any chrome animator to n.i0, so the view
   * can show its settled state at once.
   */
  override fun jumpDrawablesToCurrentState() {
    super.jumpDrawablesToCurrentState()
    layoutAnimator.jumpToEnd()
    chromeAnimator?.let { n.i0(it) }
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)

    val resources = resources
    val cornerRadiusX: Float
    val cornerRadiusY: Float
    run {
      // The radius is capped at a fifth of the larger side
      val cornerRadius = (n.d0(resources, 4f) / cornerRadiusScale)
        .coerceAtMost(max(width.toFloat(), height.toFloat()) * 0.2f)
      cornerRadiusX = cornerRadius
      cornerRadiusY = cornerRadius
    }

    // Fill first, then the stroke on the same rectangle, so the outline draws over the fill.
    canvas.drawRoundRect(
        0f,
        0f,
        width.toFloat(),
        height.toFloat(),
        cornerRadiusX,
        cornerRadiusY,
        fillPaint)

    canvas.drawRoundRect(
        0f,
        0f,
        width.toFloat(),
        height.toFloat(),
        cornerRadiusX,
        cornerRadiusY,
        strokePaint)
  }

  /**
   * Returning false lets the framework apply view alpha to each drawing operation directly instead
   * of through an offscreen buffer.
   */
  override fun hasOverlappingRendering() = false

  /**
   * Forwards selection to the name view; it does not change the selected field that layoutNote
   * reads.
   */
  override fun setSelected(selected: Boolean) {
    super.setSelected(selected)
    nameView.isSelected = selected
  }

  override fun onCreateDrawableState(extraSpace: Int): IntArray {
    // Extra slots are reserved before super allocates the array, because mergeDrawableStates
    // writes into free space at its end; for a framed drag target n is 3.
    var n = 0
    if (this.group.dragTarget) {
      n += DRAG_STATE.size
    }
    if (frameVisible) {
      n += FRAMED_STATE.size
    }

    val drawableState = super.onCreateDrawableState(extraSpace + n)
    if (this.group.dragTarget) {
      View.mergeDrawableStates(drawableState, DRAG_STATE)
    }
    if (frameVisible) {
      View.mergeDrawableStates(drawableState, FRAMED_STATE)
    }
    return drawableState
  }

  // Layout requests are ignored while note views are being added or removed
  override fun requestLayout() {
    if (layoutSuppressCount == 0) {
      super.requestLayout()
    }
  }

  override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
    // Allows animation for every note; layoutNote still decides whether each one actually
    // animates.
    this.forEach { noteView -> layoutNote(noteView as NoteView, true) }
    backgroundDrawable.setBounds(
        paddingLeft,
        paddingTop,
        width - paddingRight,
        height - paddingBottom)
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    // Both measure specs are ignored; size comes only from the group model and padding.
    setMeasuredDimension(b_2.o2(wantedWidth), b_2.o2(wantedHeight))
  }

  fun layoutNote(noteView: NoteView, animate: Boolean) {
    // Notes are measured only when they are new or dirty, using GroupSpacing.unspecifiedSpec in
    // both directions.
    if (!noteView.isLaidOut || noteView.isLayoutRequested) {
      val spec = GroupSpacing.unspecifiedSpec
      noteView.measure(spec, spec)
    }

    val bounds = noteView.note.bounds
    // A note at model position 0,0 lands at the top-left corner of the padded area.
    val noteLeft = paddingLeft + z_2.v2(resources, bounds.x)
    val noteTop = paddingTop + z_2.v2(resources, bounds.y)

    val noteRight = noteLeft + noteView.measuredWidth
    val noteBottom = noteTop + noteView.measuredHeight

    // Animates only when all of these hold: the switch is on, the caller allows it, the note
    // itself is not selected, this group is selected, and, in FREE_FORM mode, the note's group is
    // not being dragged.
    val noteAnimate =
      animateNoteLayoutChanges &&
          animate &&
          !noteView.note.selected &&
          selected &&
          (group.layoutMode != GroupLayoutMode.FREE_FORM || noteView.note.group?.isDragging() != true)
    noteView.layoutAnimator.setBounds(
        noteLeft,
        noteTop,
        noteRight,
        noteBottom,
        noteAnimate)
  }

  override fun onNoteAdded(group: Group, note: NoteItem) {
    // Only lays the note out; adding its view to this group happens in onNoteAttached.
    layoutNote(noteViews.getValue(note.entry.entity), true)
  }

  override fun onNoteRemoved(group: Group, note: NoteItem) {
    // Removing a child would request a layout of the whole group; the counter blocks that, and
    // finally restores the count even if lookup or removal throws.
    layoutSuppressCount++
    try {
      val noteView = noteViews.getValue(note.entry.entity)
      removeView(noteView)
    } finally {
      layoutSuppressCount--
    }
  }

  override fun onNoteAttached(group: Group, note: NoteItem) {
    val noteView = noteViews.getValue(note.entry.entity)
    // Adding and placing happen under suppression so addView does not trigger a full relayout; the
    // new note is placed without animation.
    layoutSuppressCount++
    try {
      addView(noteView)
      layoutNote(noteView, false)
      noteView.setOnClickListener(NoteClickHandler(this, noteView))
      noteView.setNoteVisible(groupVisible)
      if (selected) noteView.activate()
    } finally {
      layoutSuppressCount--
    }
  }

  /**
   * Drag-target status may have changed, so both this view and the name view rebuild their
   * drawable state.
   */
  override fun onGroupStateChanged(group: Group) {
    refreshDrawableState()
    nameView.refreshDrawableState()
  }

  override fun onGroupInvalidated(group: Group) {
    invalidateDrawable(backgroundDrawable)
  }

  override fun onGroupAnimationStart(group: Group) {
    backgroundDrawable.start()
  }

  override fun onGroupAnimationStop(group: Group) {
    backgroundDrawable.stop()
  }

  override fun dispatchDraw(canvas: Canvas) {
    val saveCount = canvas.save()
    // The background is clipped to the visible rectangle in scrolled coordinates; the clip is
    // restored before the children draw, so it does not clip them.
    canvas.clipRect(scrollX, scrollY, scrollX + width, scrollY + height)
    try {
      backgroundDrawable.draw(canvas)
    } finally {
      canvas.restoreToCount(saveCount)
    }
    super.dispatchDraw(canvas)
  }

  fun setChromeVisible(visible: Boolean, animate: Boolean) {
    // A call with the current visibility is ignored, so a running fade is not restarted.
    if (visible == chromeVisible) return
    val targetAlpha = if (visible) 1f else 0f
    if (animate) {
      // One animator is reused: an existing one is passed to n.I first, and a new one is created
      // only once and stored.
      val animator = chromeAnimator?.also { n.I(it) } ?: run {
        ObjectAnimator.ofFloat(this, CHROME_ALPHA, chromeAlpha).apply {
          chromeAnimator = this
        }
      }

      animator.setFloatValues(chromeAlpha, targetAlpha)
      // Duration scales with the remaining distance: a full fade takes 500 ms, and fading in from
      // alpha 0.3 takes about 350 ms.
      animator.duration = b_2.q2(abs(targetAlpha - chromeAlpha) * 500)
      animator.start()
    } else {
      chromeAnimator?.let { n.i0(it) }
      // Goes through the setter, so all chrome takes the new alpha at once.
      chromeAlpha = targetAlpha
    }
    chromeVisible = visible
  }

  /**
   * The create signature omits the context and click listener that the constructor also takes.
   */
  interface GroupViewFactory {
    fun create(
      group: Group,
      nameView: GroupNameView,
      dragHandles: List<DragHandle>,
      noteViews: Map<NoteEntity, NoteView>
    ): GroupView
  }
}
