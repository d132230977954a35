/*
 * Shows one swatch per NoteColor as a fan that opens and closes, and lets the user pick a note
 * colour by dragging or hovering over it. setExpanded drives expandAnimator on expandedProgress
 * and toggles the editor fragment's back handling and editability. While the fan is open, touch
 * and hover go through selectColorAt, which opens a stroke on the view model's undoRedo and sets
 * its active colour. finishSelection then finishes or cancels that stroke and closes the fan.
 * Layout places all swatches on one row, and updateChildRotations spreads them into an arc by
 * rotating each one about its bottom-right corner.
 */
package com.quaranix.postit.feature.noteeditor

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.os.Build
import android.os.Parcelable
import android.os.Vibrator
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.PointerIcon
import android.view.View
import android.view.ViewGroup
import androidx.core.view.forEach
import androidx.core.view.forEachIndexed
import app.support.AppUtils.Companion.endIfStarted
import com.melsanor.apputils.appcompat.ui.EaseInInterpolator
import com.google.android.gms.internal.measurement.ViewGeometry
import com.quaranix.postit.R
import com.quaranix.postit.feature.productlisting.ui.ProductListingClickListener
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.findViewTreeViewModelStoreOwner
import app.drawing.StrokeDrawer
import app.animation2.OvershootEaseInterpolator
import appsupport.MathUtils
import app.noteeditor.ExpandedProgressProperty
import app.noteeditor.NoteEditorViewModel
import app.noteeditor.VisibilitySavedState
import app.content.NoteColor
import app.ui2.Haptics
import app.ui2.NoOpHaptics
import app.ui2.SafeVibratorCompat
import haptics.VibratorCompat
import kotlin.math.min
import kotlin.math.roundToInt

class NoteColorPickerView(context: Context, attrs: AttributeSet?) : ViewGroup(context, attrs) {
  /**
   * Must be set before setExpanded runs, since setExpanded reads the fragment's binding, back
   * callback and loadingFlow.
   */
  lateinit var listener: NoteEditorFragment

  internal var selectedColor: NoteColor? = null
    private set
  /**
   * The colour when the fan opened. It is restored on hover exit and whenever the pointer is over
   * no swatch.
   */
  internal var previousColor: NoteColor? = null

  /**
   * Side length of each square swatch, set in onMeasure and used by onLayout.
   */
  private var itemSize = 0

  /**
   * Index of the colour when the fan opened, or −1 if no colour matched.
   */
  var selectedPosition = 0f

  internal val haptics: Haptics = if (isInEditMode) NoOpHaptics.INSTANCE else {
    val vibrator = ContextCompat.getSystemService(context, Vibrator::class.java)!!
    // API 27 Samsung devices get SafeVibratorCompat instead of VibratorCompat. Edit mode gets a
    // no-op, so the layout preview needs no vibrator.
    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1 && Build.MANUFACTURER.equals("samsung", ignoreCase = true)) SafeVibratorCompat(25, vibrator) else VibratorCompat(25, vibrator)
  }

  private val stateLazy = lazy { ViewModelProvider(findViewTreeViewModelStoreOwner()!!)[NoteEditorViewModel::class.java] }
  val colorPickerState: StrokeDrawer
    get() = stateLazy.value.undoRedo

  /**
   * Starts from the view's visibility at construction; an expandedProgress of 1 means fully open.
   */
  private var expanded = visibility == VISIBLE
  var expandedProgress = if (expanded) 1f else 0f

  private val expandAnimator = ObjectAnimator.ofFloat(this, ExpandedProgressProperty.EXPANDED_PROGRESS, 1f)
  private val hoverIcon: PointerIcon = PointerIcon.getSystemIcon(context, PointerIcon.TYPE_HAND)

  init {
    NoteColor.values().forEachIndexed { index, color ->
      val view = View(context).apply {
        setBackgroundColor(color.colorInt)
        tag = color
        foreground = ContextCompat.getDrawable(context, R.drawable.fg_note_color)
        // Elevation grows by 1 dp per index, so later swatches draw over earlier ones where they
        // overlap.
        elevation = TypedValue.applyDimension(
          TypedValue.COMPLEX_UNIT_DIP,
          index + 1f,
          this@NoteColorPickerView.resources.displayMetrics
        )
        // Preselects index 4, but only in the layout preview.
        isSelected = this@NoteColorPickerView.isInEditMode && index == 4
        setOnClickListener(ProductListingClickListener(this@NoteColorPickerView, 9, color))
      }
      // Calls super.addView because this class's own addView throws.
      super.addView(view, -1, generateDefaultLayoutParams())
    }
    updateChildRotations(expandedProgress)
  }

  override fun addView(child: View?, index: Int, params: LayoutParams?) {
    // Refusing outside children keeps child indexes in NoteColor.values() order, which
    // setSelectedColor relies on.
    throw UnsupportedOperationException()
  }

  override fun onResolvePointerIcon(event: MotionEvent, pointerIndex: Int): PointerIcon? {
    val child = ViewGeometry.findVisibleChildAt(this, event.getX(pointerIndex), event.getY(pointerIndex), 0, 12)
    return if (child?.tag is NoteColor) hoverIcon else super.onResolvePointerIcon(event, pointerIndex)
  }

  override fun dispatchDraw(canvas: Canvas) {
    val width = width
    val height = height
    val save = canvas.save()
    // Clips to the view's bounds, so rotated swatches that reach outside it are cut off.
    canvas.clipRect(0, 0, width, height)
    try {
      super.dispatchDraw(canvas)
    } finally {
      canvas.restoreToCount(save)
    }
  }

  /**
   * While the fan is open this view takes every touch, so the swatches' own click listeners never
   * get them. While it is closed this returns false.
   */
  override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = onTouchEvent(ev)

  override fun onInterceptHoverEvent(event: MotionEvent): Boolean = when (event.actionMasked) {
    MotionEvent.ACTION_HOVER_MOVE, MotionEvent.ACTION_HOVER_ENTER -> selectColorAt(event.x, event.y).let { true }

    MotionEvent.ACTION_HOVER_EXIT -> {
      // Leaving hover restores the opening colour and calls cancelStroke.
      setSelectedColor(previousColor)
      colorPickerState.cancelStroke()
      true
    }

    else -> false
  }

  override fun onTouchEvent(event: MotionEvent): Boolean {
    if (!expanded) return false

    when (event.action) {
      MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
        selectColorAt(event.x, event.y)
      }

      MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
        finishSelection()
      }
    }
    return true
  }

  fun selectColorAt(x: Float, y: Float) {
    if (!expanded) return // don't allow selection while collapsed
    // Hit-testing during the opening animation uses the fully open rotations; the animated
    // rotations are put back at the end of the method.
    if (expandAnimator.isRunning) updateChildRotations(1f) // make child hit rect not dependent on the animation

    val child = ViewGeometry.findVisibleChildAt(this, x, y, 0, 12)
    var color = child?.tag as NoteColor?

    if (color == null) {
      color = previousColor
    } else if (color != selectedColor) {
      haptics.vibrate()
    }
    if (selectedColor != color) {
      setSelectedColor(color)
      // The first change opens a stroke, and later changes reuse it; check throws
      // IllegalStateException if no stroke is drawing. A null colour sets the last state's
      // noteColor.
      if (!colorPickerState.drawing) colorPickerState.startStroke()
      val state = colorPickerState
      val activeColor = color?.colorInt ?: colorPickerState.lastState.noteColor
      check(state.drawing)
      state.setActiveIndex(activeColor)
    }

    if (expandAnimator.isRunning) updateChildRotations(expandedProgress)
  }

  internal fun setSelectedColor(color: NoteColor?) {
    if (selectedColor == color) return

    selectedColor = color
    NoteColor.values().forEachIndexed { index, c ->
      getChildAt(index).isSelected = c == selectedColor
    }
  }

  internal fun finishSelection() {
    colorPickerState.apply {
      if (drawing) {
        // If the active colour still equals the current state's colour, the stroke is cancelled;
        // otherwise it is finished.
        if (activeIndex == currentState.noteColor) cancelStroke() else finishStroke()
      }
    }
    setExpanded(false)
  }

  fun updateChildRotations(progress: Float) {
    val start = -117f
    forEachIndexed { index, view ->
      val angle = MathUtils.lerp(-27f, 153f, index / (childCount - 1f)) - start
      view.rotation = angle * progress + start
    }
  }

  fun setExpanded(expand: Boolean) {
    if (expand == expanded) return
    expanded = expand
    if (expand) {
      // The text being typed goes into the note's state first (as before a text alignment or
      // typeface change), so the colour's state keeps it and does not re-bind the field empty.
      listener.binding.noteEditor.textContainer.notifyTextChanged()
      setSelectedColor(NoteColor.fromColor(colorPickerState.activeIndex))
      previousColor = selectedColor
      selectedPosition = selectedColor?.run { NoteColor.values().indexOf(this) }?.toFloat() ?: -1f
    }
    // Cancelling, then starting from the current progress, lets a reversal mid-animation continue
    // without a jump. Opening takes 500 ms with overshoot, and closing takes 250 ms with ease-in.
    expandAnimator.cancel()
    expandAnimator.setFloatValues(expandedProgress, if (expand) 1f else 0f)
    expandAnimator.duration = if (expand) 500L else 250L
    expandAnimator.interpolator = if (expand) OvershootEaseInterpolator.INSTANCE else EaseInInterpolator.INSTANCE
    expandAnimator.start()

    // Back presses are intercepted and the editor is read-only only while the fan is open. Closing
    // also ends the editor's interaction.
    listener.backPressedCallback.isEnabled = expanded
    listener.loadingFlow.value = expanded
    listener.binding.noteEditor.also {
      it.isEditable = !expanded
      if (!expanded) it.endInteraction()
      it.notifyToolStateChanged()
    }
  }

  override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
    val arcWidth = 0.139f
    val bottomPaddingFactor = 0.037f
    // Swatches sit side by side across a span of 0.139 × itemSize centred on the view, each
    // shifted left by itemSize. Their bottoms sit 0.037 × height below the view's bottom. Example:
    // width 600, height 300 and itemSize 200 give a span of 27.8, a first left of 86, a top of 111
    // and a bottom of 311.
    val arcWidthPixels = itemSize * arcWidth

    val centerX = width / 2f
    val offsetX = centerX - arcWidthPixels / 2

    val deltaX = arcWidthPixels / (childCount - 1)

    forEachIndexed { index, view ->
      val left = (index * deltaX + offsetX - itemSize).roundToInt()
      val right = itemSize + left
      val top = (height * bottomPaddingFactor + height.toFloat() - itemSize).roundToInt()
      val bottom = itemSize + top
      view.layout(left, top, right, bottom)
      // With the pivot at the bottom-right corner, rotation swings each swatch about a point on
      // the span.
      view.pivotX = view.width.toFloat()
      view.pivotY = view.height.toFloat()
    }
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)

    // itemSize is the smaller of the two scaled dimensions. Example: 600 × 300 gives 600 / 2.967…
    // ≈ 202.2 and 300 / 1.414… ≈ 212.1, so itemSize is 202. Each child is then measured at exactly
    // that square.
    val maxWidth = measuredWidth / 2.967427123315679
    val maxHeight = measuredHeight / 1.4142135623730951

    itemSize = min(maxWidth, maxHeight).roundToInt()

    val spec = MeasureSpec.makeMeasureSpec(itemSize, MeasureSpec.EXACTLY)
    forEach { view ->
      view.measure(spec, spec)
    }
  }

  override fun onSaveInstanceState(): Parcelable? {
    // Only the open state is saved; the selected colour is not.
    return VisibilitySavedState(
      superState = super.onSaveInstanceState(),
      visible = expanded,
    )
  }

  override fun onRestoreInstanceState(state: Parcelable) {
    require(state is VisibilitySavedState)
    super.onRestoreInstanceState(state.superState)
    // Restoring opens or closes the fan through setExpanded, so listener must already be set.
    // jumpDrawablesToCurrentState then ends the animator so the fan appears without animating.
    setExpanded(state.visible)
    jumpDrawablesToCurrentState()
  }

  override fun jumpDrawablesToCurrentState() {
    super.jumpDrawablesToCurrentState()
    // Ends the expand animator if it has started, so the progress jumps to its target.
    expandAnimator.endIfStarted()
  }
}
