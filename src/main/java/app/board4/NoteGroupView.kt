/*
 * Draws a note group on the board as a ViewGroup. It sizes itself from the group's frame,
 * converted from millimetres to pixels, plus padding, and places its NoteView children at their
 * own note frames. Drawing goes in this order: a rounded fill and outline in onDraw, then the grid
 * drawable clipped to the view, then the notes. In init it registers as a listener on the group,
 * so the group callbacks below attach or detach note views, relay out notes, restack the title and
 * shadow views, and refresh state. Chrome alpha fades through setFramed, and colors come from a
 * StateListAnimator that applyColor rebuilds whenever the color changes.
 */
package app.board4

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.StateListAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.TypedValue
import android.view.PointerIcon
import android.view.View
import androidx.core.graphics.withClip
import androidx.transition.ChangeBounds
import androidx.transition.ChangeScroll
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import app.board.layout.GroupListener
import app.board.layout.NoteGroup
import app.board.layout.OverlayController
import app.callback.ComparatorUtils
import app.ui.util.BooleanStrings
import app.content.ParcelableUuid2
import app.geo.BoardGridMode
import app.geo.SyncId
import app.shape.IntentUtils
import app.support.AppUtils.Companion.cancelIfStarted
import app.support.AppUtils.Companion.endIfStarted
import app.core.mmToPx
import boardui.CaptureFields
import app.trello.export.ViewPropertyAccessor
import app.ui2.GroupColorProperty
import android.view.ViewGroup
import com.google.android.gms.internal.measurement.ViewGeometry
import com.quaranix.postit.R
import com.quaranix.postit.feature.board.BoardView
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.math.roundToLong

/**
 * Used to represent a [NoteGroup] on the Board.
 */
class NoteGroupView(
    context: Context,
    val group: NoteGroup,
    val titleView: GroupNameEditText,
    val shadowViews: List<GroupNameItem>,
    val noteViews: LinkedHashMap<SyncId, NoteView>,
) : ViewGroup(context), GroupListener {

    /**
     * One density-independent pixel in pixels, used as the outline width; at density 2.0 this is
     * 2f.
     */
    val strokeWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, resources.displayMetrics)
    /**
     * Its callback is set to this view in init, so invalidateSelf calls from the drawable reach
     * this view; its bounds are set in onLayout.
     */
    private val backgroundDrawable = GridDrawable(context, group)
    /** The group's animated frame in the board (its view edges). */
    val stateAnimatorHelper = NoteBounds(this, ViewFloatProperty.PROPERTY_7, ViewFloatProperty.PROPERTY_9, ViewFloatProperty.PROPERTY_8, ViewFloatProperty.PROPERTY_6)
    /**
     * onDraw scales this paint's alpha by chromeAlpha only for the draw call, then restores it.
     */
    val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * While above zero, requestLayout does nothing; it is raised and lowered in try/finally so an
     * exception during add or remove cannot leave layout blocked.
     */
    private var layoutSuppressCount = 0
    /**
     * Last value given to applyColor; a repeat call with the same value skips rebuilding the state
     * animator once one exists.
     */
    private var color: Int? = null

    /**
     * Read by layoutNote to permit frame animation and by the note callbacks to cancel loads or
     * activate attached views.
     */
    var expanded: Boolean = false
    set(value) {
        field = value
    }

    /**
     * Created on the first animated setFramed call and reused after that.
     */
    private var alphaAnimator: ObjectAnimator? = null
    /**
     * Adds state_framed to the drawable state in onCreateDrawableState; setting it does not
     * refresh the drawable state by itself.
     */
    var framed: Boolean = false

    /**
     * Divides the corner radius in onDraw and is copied to each note view as its displayScale when
     * attached.
     */
    var noteScale = 1f

    fun groupUuid(): ParcelableUuid2 {
        return group.state.uuid
    }

    /**
     * When a view is attached, its onScreen flag is synced to this value.
     */
    var noteShadowEnabled: Boolean = true
        set(value) {
            field = value
        }

    /**
     * When false, layoutNote places notes without animating their frames.
     */
    var layoutEnabled: Boolean = true
        set(value) {
            field = value
        }

    /**
     * Padding converts millimetres with the screen's xdpi; for example, 2 mm at 160 dpi gives 2 ×
     * 160 / 25.4 ≈ 12.6, which rounds to 13 px.
     */
    init {
        backgroundDrawable.callback = this

        fillPaint.style = Paint.Style.FILL
        strokePaint.style = Paint.Style.STROKE
        strokePaint.strokeWidth = strokeWidth

        // Without this, the ViewGroup would skip onDraw and the fill and outline would not appear;
        // turning off child clipping lets notes draw past the group's edges.
        setWillNotDraw(false)
        setClipChildren(false)
        setClipToPadding(false)

        val padding = CaptureFields.groupPadding
        setPadding(
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, padding.left, resources.displayMetrics).roundToInt(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, padding.top, resources.displayMetrics).roundToInt(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, padding.right, resources.displayMetrics).roundToInt(),
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, padding.bottom, resources.displayMetrics).roundToInt()
        )

        pointerIcon = PointerIcon.getSystemIcon(context, PointerIcon.TYPE_CONTEXT_MENU)

        // The check keeps this view from being added twice, which would double every callback.
        if (!group.listeners.contains(this)) {
            group.listeners.add(this)
        }

        // Sets this view's Z and lifts the title and shadow views above it before any notes are
        // added.
        onGroupExpanded(group)
        // Each note needs an entry in noteViews; getValue throws NoSuchElementException for a
        // missing uuid.
        val noteIterator = IntentUtils.toList(group.noteList).iterator()
        while (noteIterator.hasNext()) {
            addView(noteViews.getValue(noteIterator.next().state.uuid))
        }

        // animate is false, so the color state snaps to its final value with no fade.
        applyColor(group.state.color, false)
    }


    // -------------------------------------------------------------------------
    // Drawable stuff
    // -------------------------------------------------------------------------

    override fun dispatchDraw(canvas: Canvas) {
        // The clip uses the scrolled visible rectangle, so the background drawable never paints
        // outside the view; children are drawn after it and stay on top.
        val left = this.scrollX
        val top = this.scrollY
        val right = left + this.width
        val bottom = top + this.height
        canvas.withClip(
            left = left.toFloat(),
            top = top.toFloat(),
            right = right.toFloat(),
            bottom = bottom.toFloat()
        ) { backgroundDrawable.draw(this) }
        super.dispatchDraw(canvas)
    }

    /**
     * Snaps the note bounds helper and ends any running chrome fade, so the view shows its final
     * state at once.
     */
    override fun jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState()
        stateAnimatorHelper.jumpToCurrentState()
        if (alphaAnimator != null) {
            alphaAnimator!!.endIfStarted()
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // For example, at density 2 with noteScale 0.5 the wanted radius is 8 / 0.5 = 16 px; in a
        // 50 × 40 view the cap is 50 × 0.2 = 10, so the radius used is 10.
        val desiredRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f, getResources().getDisplayMetrics()) / noteScale
        val cornerRadius_capped = Math.max(getWidth().toFloat(), getHeight().toFloat()) * 0.2f
        val cornerRadius = if (desiredRadius > cornerRadius_capped) cornerRadius_capped else desiredRadius

        // For example, a paint alpha of 200 with chromeAlpha 0.5 draws at 100, and then 200 is
        // restored.
        val fillAlpha = fillPaint.alpha
        fillPaint.alpha = (chromeAlpha * fillAlpha).roundToInt()
        canvas.drawRoundRect(0f, 0f, getWidth().toFloat(), getHeight().toFloat(), cornerRadius, cornerRadius, fillPaint)
        fillPaint.alpha = fillAlpha

        val strokeAlpha = strokePaint.alpha
        strokePaint.alpha = (chromeAlpha * strokeAlpha).roundToInt()
        canvas.drawRoundRect(0f, 0f, getWidth().toFloat(), getHeight().toFloat(), cornerRadius, cornerRadius, strokePaint)
        strokePaint.alpha = strokeAlpha
    }


    // -------------------------------------------------------------------------
    // Layout
    // -------------------------------------------------------------------------

    fun measureWidth(): Float {
        // The result is a Float; onMeasure rounds it and ignores the parent's measure specs.
        return mmToPx(getResources(), ViewGeometry.width(group.frame)) + getPaddingLeft() + getPaddingRight()
    }

    fun measureHeight(): Float {
        return mmToPx(getResources(), ViewGeometry.height(group.frame)) + getPaddingTop() + getPaddingBottom()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            measureWidth().roundToInt(),
            measureHeight().roundToInt()
        )
    }

    /**
     * Every child is cast to NoteView, so only NoteViews may be added; the background drawable
     * gets the area inside the padding.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        for (index in 0 until childCount) {
            val child = getChildAt(index)
            layoutNote(child as NoteView, true)
        }

        backgroundDrawable.setBounds(
            getPaddingLeft(),
            getPaddingTop(),
            getWidth() - getPaddingRight(),
            getHeight() - getPaddingBottom()
        )
    }

    /**
     * Skips requests while layoutSuppressCount is above zero, so adding or removing notes does not
     * relayout the group.
     */
    override fun requestLayout() {
        if (layoutSuppressCount == 0) super.requestLayout()
    }

    /**
     * Returning false lets alpha on this view be applied without an offscreen layer.
     */
    override fun hasOverlappingRendering(): Boolean {
        return false
    }

    /**
     * A note is measured with CaptureFields.noteMeasureSpec only if it was never laid out or has a
     * pending layout request; otherwise its last measured size is used.
     */
    private fun layoutNote(view: NoteView, animate: Boolean) {
        val noteState = view.note
        if (!view.isLaidOut() || view.isLayoutRequested()) {
            val unspecified = CaptureFields.noteMeasureSpec
            view.measure(unspecified, unspecified)
        }

        // The note's frame is in millimetres relative to the content area, so the padding is added
        // after conversion.
        val left = getPaddingLeft() + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, noteState.frame.left, resources.displayMetrics)
        val top = getPaddingTop() + TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_MM, noteState.frame.top, resources.displayMetrics)
        val noteBounds = view.transitionHelper
        val right = left + view.measuredWidth
        val bottom = top + view.measuredHeight
        // This is true only if layout is enabled, animation is asked for, the note is not hidden,
        // and the group is expanded, and also either the layout type is not FREE_FORM or the note
        // has no selected bounds; for example, an expanded free-form group with selected bounds
        // gives false, so the note jumps into place.
        val animateFrame = if (layoutEnabled) if (animate) if (noteState.hidden) false else if (expanded) if (group.layoutType != BoardGridMode.FREE_FORM) true else if (noteState.selected?.bounds != null) false else true else false else false else false
        // The same flag is passed for all three animation options.
        noteBounds.setFrame(left, top, right, bottom, animateFrame, animateFrame, animateFrame)
    }


    // -------------------------------------------------------------------------
    // Animations
    // -------------------------------------------------------------------------

    fun setGroupAlpha(alpha: Float) {
        // Returns early if the value is unchanged; the title follows only when it has text, and
        // shadows only when they are active.
        if (alpha == chromeAlpha) return
        chromeAlpha = alpha
        if (titleView.hasText) titleView.alpha = alpha
        for (shadow in shadowViews) {
            if (shadow.active) shadow.alpha = alpha
        }
        // For example, 0.5 gives 127.5, which rounds to 128 out of 255.
        backgroundDrawable.alpha = (255 * alpha).roundToInt()
        invalidate()
    }

    var chromeAlpha = 1f
        private set
    /**
     * Tracks the last framed target that was asked for, separately from the framed field; it
     * starts true to match chromeAlpha 1.
     */
    private var chromeVisible = true

    /**
     * Returns early when the target equals the last request; an animated call resumes from the
     * current alpha, so reversing mid-fade stays smooth.
     */
    fun setFramed(framed: Boolean, animate: Boolean) {
        if (framed == chromeVisible) return
        val target = if (framed) 1f else 0f
        if (animate) {
            if (alphaAnimator != null) {
                alphaAnimator!!.cancelIfStarted()
            } else {
                alphaAnimator = ObjectAnimator.ofFloat(this, CHROME_ALPHA, chromeAlpha)
            }
            alphaAnimator!!.setFloatValues(chromeAlpha, target)
            // The duration scales with the distance left; fading from 0.3 to 1 takes 0.7 × 500 =
            // 350 ms, and a full fade takes 500 ms.
            alphaAnimator!!.duration = (abs(target - chromeAlpha) * 500).roundToLong()
            alphaAnimator!!.start()
        } else {
            if (alphaAnimator != null) {
                // Ending first keeps a running fade from finishing after the direct set below.
                alphaAnimator!!.endIfStarted()
            }
            setGroupAlpha(target)
        }
        chromeVisible = framed
    }


    // -------------------------------------------------------------------------
    // Note changed callbacks.
    // -------------------------------------------------------------------------

    override fun onNoteAdded(group: NoteGroup, note: OverlayController) {
        // This callback detaches the note's view from this group, cancelling its load first when
        // the group is expanded; layout stays suppressed during removal.
        layoutSuppressCount++
        try {
            val view = noteViews.getValue(note.state.uuid)
            if (expanded) view.cancelLoad()
            removeView(view)
        } finally {
            layoutSuppressCount--
        }
        // The grid drawable recomputes its extents and redraws after the child set changes.
        backgroundDrawable.currentStyle.updateExtents(false)
        backgroundDrawable.invalidateSelf()
    }

    override fun onGroupNoteChanged(group: NoteGroup, note: OverlayController) {
        // If a layout pass is pending, onLayout will place the note anyway.
        if (!isLayoutRequested) {
            val view = noteViews.getValue(note.state.uuid)
            layoutNote(view, true)
        }
    }

    /**
     * A view already attached must be attached to this group, or IllegalStateException is thrown;
     * a detached view is attached and set up below with layout suppressed.
     */
    override fun onNoteRemoved(group: NoteGroup, note: OverlayController) {
        val view = noteViews.getValue(note.state.uuid)
        if (view.parent != null) {
            if (view.parent != this) throw IllegalStateException("Check failed.")
        } else {
            layoutSuppressCount++
            try {
                addView(view)
                view.displayScale = noteScale
                view.reloadImage()
                // The first placement is not animated, so the note appears directly at its frame.
                layoutNote(view, false)
                // onScreen is synced to noteShadowEnabled, and the image is reloaded again when it
                // turns on.
                if (noteShadowEnabled != view.onScreen) {
                    view.onScreen = noteShadowEnabled
                    if (noteShadowEnabled) view.reloadImage()
                }
                // In an expanded group the view is made active and its drawables snap, so it does
                // not fade in.
                if (expanded) {
                    view.active = true
                    view.jumpDrawablesToCurrentState()
                    view.reloadImage()
                }
            } finally {
                layoutSuppressCount--
            }
        }
        backgroundDrawable.currentStyle.updateExtents(false)
        backgroundDrawable.invalidateSelf()
    }


    // -------------------------------------------------------------------------
    // Group changed callbacks
    // -------------------------------------------------------------------------

    override fun onGroupAttached(group: NoteGroup) {
        // Requires the parent to be a BoardView; colors animate here, unlike the snap in init.
        val board = parent as BoardView
        applyColor(group.colorIndex, true)
        if (titleView.text?.toString() != group.title) {
            // Running transitions on the board end first, so the 120 ms title bounds and scroll
            // change starts from a settled state.
            TransitionManager.endTransitions(board)
            val transitionSet = TransitionSet()
            transitionSet.setOrdering(TransitionSet.ORDERING_TOGETHER)
            transitionSet.addTransition(ChangeBounds())
            transitionSet.addTransition(ChangeScroll())
            transitionSet.addTarget(titleView)
            transitionSet.setDuration(120)
            TransitionManager.beginDelayedTransition(board, transitionSet)
            titleView.setText(group.title)
            // After the new text is set, the title scrolls to the horizontal position of its first
            // character.
            if (titleView.getLayout() != null) {
                var layout = titleView.getLayout()
                titleView.scrollX = if (layout != null) layout.getPrimaryHorizontal(0).roundToInt() else 0
            }
        }
    }

    override fun onGroupDetached(group: NoteGroup) {
        invalidateDrawable(backgroundDrawable)
    }

    override fun onGroupExpanded(group: NoteGroup) {
        // The title and shadows sit 0.5 above the group; for example, elevation 3 places them at
        // 3.5.
        setZ(group.elevation.toFloat())
        titleView.setZ(getZ() + 0.5f)
        for (shadow in shadowViews) {
            shadow.setZ(getZ() + 0.5f)
        }
    }

    override fun onGroupCollapsed(group: NoteGroup) {
        refreshDrawableState()
        titleView.refreshDrawableState()
    }

    override fun onGroupUpdated(group: NoteGroup) {
        backgroundDrawable.updateSelectedState()
    }

    override fun onGroupBoundsChanged(group: NoteGroup) {
        backgroundDrawable.updateCornerRadii()
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        titleView.setSelected(selected)
    }


    // -------------------------------------------------------------------------
    // Colors
    // -------------------------------------------------------------------------

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // Extra slots are reserved: two for the drag states when the group is selected, and one
        // when framed.
        val selectedAttrs = if (group.selected) 2 else 0
        val states = super.onCreateDrawableState(extraSpace + selectedAttrs + if (framed) 1 else 0)
        if (group.selected) {
            View.mergeDrawableStates(states, DRAG_STATES)
        }
        if (framed) {
            View.mergeDrawableStates(states, STATE_FRAMED_STATES)
        }
        return states
    }

    fun applyColor(colorValue: Int?, animate: Boolean) {
        // With the same color and an existing animator, only a non-animated call does anything,
        // and it snaps to the current state.
        if (colorValue == color && stateListAnimator != null) {
            if (!animate) {
                jumpDrawablesToCurrentState()
            }
        } else {
            val stateListAnimator = StateListAnimator()

            // A custom color is contrast-adjusted against the theme background, and the background
            // color is derived from that result; a null color falls back to resource colors.
            val pressedOutlineColor = if (colorValue != null) BooleanStrings.ensureContrast(colorValue, app.shape.MathUtils.getThemeColor(context, android.R.attr.colorBackground)) else null
            val pressedBackgroundColor = if (pressedOutlineColor != null) BooleanStrings.convertRgbToArgb(pressedOutlineColor, app.shape.MathUtils.getThemeColor(context, android.R.attr.colorBackground)) else null

            val pressedOutline: Int = if (pressedOutlineColor != null) {
                pressedOutlineColor
            } else {
                getContext().getColor(R.color.board_groupOutline_selected)
            }
            val pressedBackground: Int = if (pressedBackgroundColor != null) {
                pressedBackgroundColor
            } else {
                getContext().getColor(R.color.board_groupBackground_selected)
            }
            // A StateListAnimator runs the first entry whose states match, so the order is
            // selected, drag hovered, framed, then the empty default.
            stateListAnimator.addState(
                intArrayOf(android.R.attr.state_selected),
                createColorAnimator(pressedOutline, pressedBackground)
            )
            stateListAnimator.addState(
                intArrayOf(android.R.attr.state_drag_hovered),
                createColorAnimator(pressedOutline, pressedBackground)
            )

            val framedOutlineColor = if (pressedOutlineColor != null) pressedOutlineColor else getContext().getColor(R.color.board_groupOutline_framed)
            val framedBackgroundColor = if (pressedBackgroundColor != null) pressedBackgroundColor else getContext().getColor(R.color.board_groupBackground_framed)
            stateListAnimator.addState(
                intArrayOf(R.attr.state_framed),
                createColorAnimator(framedOutlineColor, framedBackgroundColor)
            )

            // The default state always uses the normal resource colors, whatever colorValue is.
            val normalOutline: Int = getContext().getColor(R.color.board_groupOutline_normal)
            val normalBackground: Int = getContext().getColor(R.color.board_groupBackground_normal)
            stateListAnimator.addState(
                intArrayOf(),
                createColorAnimator(normalOutline, normalBackground)
            )

            setStateListAnimator(stateListAnimator)
            color = colorValue
            titleView.applyColors(colorValue, animate)
            if (!animate) {
                jumpDrawablesToCurrentState()
            }
        }
    }

    /**
     * Each animator is built with only an end value, so its start is read from the current
     * property value when it starts.
     */
    private fun createColorAnimator(outlineColor: Int, backgroundColor: Int): AnimatorSet {
        val set = AnimatorSet()
        set.playTogether(
            ObjectAnimator.ofArgb(this, GROUP_OUTLINE_COLOR, outlineColor),
            ObjectAnimator.ofArgb(this, GROUP_BACKGROUND_COLOR, backgroundColor)
        )
        return set
    }


    /**
     * Shared drawable-state arrays and animation properties used by every instance.
     */
    companion object {
        val STATE_FRAMED_STATES = intArrayOf(R.attr.state_framed)
        private val DRAG_STATES = intArrayOf(
            android.R.attr.state_drag_can_accept,
            android.R.attr.state_drag_hovered
        )
        private val GROUP_BACKGROUND_COLOR = GroupColorProperty("groupBackgroundColor", 3)
        private val GROUP_OUTLINE_COLOR = GroupColorProperty("groupOutlineColor", 4)
        private val CHROME_ALPHA = ViewPropertyAccessor("chromeAlpha", 10)
    }
}
