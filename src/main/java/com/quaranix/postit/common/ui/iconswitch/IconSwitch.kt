/*
 * Draws a two-position switch: a pill-shaped track with an icon at each end and a thumb that sits
 * over the left half when unchecked and the right half when checked. Two spring animations move
 * the thumb's left and right edges separately. Each frame moves thumbBackground's bounds and marks
 * trackPath for rebuilding, and onDraw clips the active copy of each icon to that path, so only
 * the part under the thumb shows in the active tint. Clicks and horizontal drags go through
 * animateChecked, which changes state and notifies the listener; setChecked and toggle change
 * state without notifying. Layout places the thumb without animation, and later checked or pressed
 * changes animate it.
 */
package com.quaranix.postit.common.ui.iconswitch

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.drawable.Drawable
import android.os.Parcelable
import android.os.SystemClock
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.PointerIcon
import android.view.View
import android.view.ViewConfiguration
import android.widget.Checkable
import android.widget.ImageButton
import androidx.dynamicanimation.animation.FloatValueHolder
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.coroutineScope
import androidx.lifecycle.findViewTreeLifecycleOwner
import callbacks.CheckedChangeCallback
import com.melsanor.apputils.appcompat.ui.LayeredDrawableView
import com.google.android.gms.internal.measurement.DensityUtils
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.MaterialShapeUtils
import com.google.android.material.shape.ShapeAppearanceModel
import com.quaranix.postit.R
import tint.applyTintList
import drawables.tintFromThemeAttr
import appsupport.MathUtils.distanceX
import app.ui.outline.ClipOutlineProvider
import app.util.loadDrawable
import app.animation2.TrackedPoint
import app.ui2.HostProvider
import app.ui2.ViewAnimators
import widget.state.CheckableSavedState
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.min
import kotlin.math.roundToInt

class IconSwitch(
    context: Context,
    attrs: AttributeSet?
) : LayeredDrawableView(context, attrs),
    HostProvider, Checkable {

    /**
     * The [ViewAnimators] for this view.
     */
    private val stateHelper = ViewAnimators(this)

    /**
     * Half of the desired width of the slide track.
     */
    private val trackSize =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, TRACK_SIZE_DP, resources.displayMetrics)

    /**
     * The path used to clip the active icons to the thumb.
     */
    private val trackPath = Path()

    /**
     * Whether the track path needs a recalculation before it is drawn.
     */
    private var pathDirty = true

    /**
     * Drawing property which is used to animate the current left coordinate position for the
     * thumb display.
     */
    private val leftValue = FloatValueHolder(0F)

    /**
     * Drawing property which is used to animate the current right coordinate position for the
     * thumb display.
     */
    private val rightValue = FloatValueHolder(trackSize)

    /**
     * Physics-based animation on the left position of the thumb.
     */
    private val leftSpring =
        SpringAnimation(leftValue).setSpring(SpringForce(0F)).apply { spring.apply { setDampingRatio(0.5F); setStiffness(850F) } }.apply {
            // Runs on every animation frame: marks the clip path stale, moves thumbBackground to
            // the new edge values and redraws. A damping ratio of 0.5 is under 1, so the edge
            // overshoots and bounces before settling.
            addUpdateListener { _, _, _ ->
                pathDirty = true
                // Must run before invalidate so the thumb is drawn at this frame's edge and not
                // the previous one.
                updateTrackBounds()
                invalidate()
            }
        }

    /**
     * Physics-based animation on the right position of the thumb.
     */
    private val rightSpring =
        SpringAnimation(rightValue).setSpring(SpringForce(rightValue.value)).apply { spring.apply { setDampingRatio(0.5F); setStiffness(850F) } }
            .apply {
                // Same per-frame update as the left spring. The two springs run independently, so
                // during a move the thumb can stretch or shrink briefly before both edges settle.
                addUpdateListener { _, _, _ ->
                    pathDirty = true
                    updateTrackBounds()
                    invalidate()
                }
            }

    /**
     * Tracks the pointer for drag gestures on the thumb.
     */
    private val dragTracker = TrackedPoint()

    /**
     * Touch slop to detect intended swipe actions.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    /**
     * Called only from animateChecked, after a click or drag commits a change; setChecked, toggle
     * and state restore never call it.
     */
    @Suppress("MemberVisibilityCanBePrivate")
    var onCheckedChangeListener: CheckedChangeCallback? = null

    /**
     * Whether the [IconSwitch] is set to the checked state.
     */
    private var checked = false

    /**
     * The left icon drawn outside of the thumb.
     */
    private var leftIcon: Drawable? = null

    /**
     * The left icon drawn inside of the thumb.
     */
    private var leftIconActive: Drawable? = null

    /**
     * The right icon drawn outside of the thumb.
     */
    private var rightIcon: Drawable? = null

    /**
     * The right icon drawn inside of the thumb.
     */
    private var rightIconActive: Drawable? = null

    /**
     * The pending state of this Checkable while it is being dragged.
     *
     * @see isChecked
     */
    private var pendingChecked: Boolean? = null

    /**
     * While true, touch input is ignored and [animateChecked] does nothing.
     */
    var locked = false

    /**
     * setChecked swaps these into contentDescription and tooltipText; a null value leaves the view
     * without a description for that state.
     */
    private var uncheckedDescription: CharSequence? = null
    private var checkedDescription: CharSequence? = null

    /**
     * Kept so setLeftIcon and setRightIcon can tint new drawables: surfaceTint for the icons
     * outside the thumb, primaryTint for the copies drawn inside it.
     */
    private var surfaceTint: ColorStateList? = null
    private var primaryTint: ColorStateList? = null

    /**
     * The height of the track.
     */
    private val iconSize: Float

    /**
     * Background to display at the inner track bounds.
     */
    internal val trackBackground: MaterialShapeDrawable

    /**
     * Background of the thumb.
     */
    private val thumbBackground: MaterialShapeDrawable

    /**
     * Exposes stateHelper; jumpDrawablesToCurrentState cancels its animations along with the
     * springs.
     */
    override fun getHost(): ViewAnimators = stateHelper

    /**
     * The shape drawables must exist before the styled attributes are read, because their fill
     * colors come from those attributes.
     */
    init {
        // A click toggles the switch.
        setOnClickListener {
            // Goes through animateChecked, so a click does nothing while locked or when no
            // lifecycle owner is at least STARTED.
            animateChecked(!checked)
        }

        // Layout previews get sample icons so the switch is not shown empty.
        if (isInEditMode) {
            setLeftIcon(R.drawable.ic_gallery_24dp)
            setRightIcon(R.drawable.ic_search_24dp)
        }

        val shapeModel = ShapeAppearanceModel
            .builder(context, R.style.ShapeAppearanceOverlay_PostIt_Pill, 0)
            .build()
        trackBackground = MaterialShapeDrawable(shapeModel)
        // Only the thumb is registered with drawableHost; trackBackground is drawn directly in
        // onDraw.
        thumbBackground = MaterialShapeDrawable(shapeModel).also {
            drawableHost.addDrawable(it, false)
        }

        val defStyleRes = R.style.Widget_PostIt_IconSwitch
        val array = context.obtainStyledAttributes(attrs, R.styleable.IconSwitch, R.attr.iconSwitchStyle, defStyleRes)
        try {
            // Defaults to 24dp. This value sets both the vertical band used by the track and thumb
            // and the minimum height.
            iconSize = array.getDimension(
                R.styleable.IconSwitch_iconSwitchIconSize,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ICON_SIZE_DP, resources.displayMetrics)
            )

            // Both description blocks recompute contentDescription, so it stays correct whichever
            // of the two attributes is present.
            if (array.hasValue(R.styleable.IconSwitch_iconSwitchUncheckedDescription)) {
                uncheckedDescription = array.getText(R.styleable.IconSwitch_iconSwitchUncheckedDescription)
                contentDescription =
                    if (checked) checkedDescription else uncheckedDescription
            }
            if (array.hasValue(R.styleable.IconSwitch_iconSwitchCheckedDescription)) {
                checkedDescription = array.getText(R.styleable.IconSwitch_iconSwitchCheckedDescription)
                contentDescription =
                    if (checked) checkedDescription else uncheckedDescription
            }

            // A resource id of 0 is passed on only when the attribute is present but is not a
            // reference.
            if (array.hasValue(R.styleable.IconSwitch_iconSwitchStartIcon)) {
                setLeftIcon(array.getResourceId(R.styleable.IconSwitch_iconSwitchStartIcon, 0))
            }
            if (array.hasValue(R.styleable.IconSwitch_iconSwitchEndIcon)) {
                setRightIcon(array.getResourceId(R.styleable.IconSwitch_iconSwitchEndIcon, 0))
            }

            // Icons loaded earlier in init were tinted while surfaceTint and primaryTint were
            // still null, so the tints are applied here after they are read.
            surfaceTint = array.getColorStateList(R.styleable.IconSwitch_iconSwitchIconTint)
            leftIcon?.mutate()?.let {
                it.applyTintList(surfaceTint)
            }
            rightIcon?.mutate()?.let {
                it.applyTintList(surfaceTint)
            }

            primaryTint = array.getColorStateList(R.styleable.IconSwitch_iconSwitchActiveIconTint)
            leftIconActive?.mutate()?.let {
                it.applyTintList(primaryTint)
            }
            rightIconActive?.mutate()?.let {
                it.applyTintList(primaryTint)
            }

            // Goes through setChecked, which also sets the description and tooltip. The view is
            // not laid out yet, so no animation starts.
            isChecked = array.getBoolean(R.styleable.IconSwitch_android_checked, checked)

            trackBackground.setFillColor(array.getColorStateList(R.styleable.IconSwitch_iconSwitchTrackColor))
            thumbBackground.setFillColor(array.getColorStateList(R.styleable.IconSwitch_iconSwitchThumbColor))
        } finally {
            array.recycle()
        }

        // When set, the view's backgroundTintList is applied after the styled track color and replaces it.
        backgroundTintList?.let { trackBackground.setFillColor(it) }
        // Replaces the default outline provider with one built from this view.
        outlineProvider = ClipOutlineProvider(this, 3)
    }

    /**
     * Works out the thumb's target edges from the width, pressed state and checked or pending
     * state. Example: width 160px, trackSize 60px, unpressed: thumbWidth 120, length 60, start 20,
     * so unchecked is 20..80 and checked is 160-20-60=80, giving 80..140. When pressed, the length
     * is 72, so the checked thumb becomes 68..140 and grows toward the center.
     */
    private fun updateThumbs(animate: Boolean) {
        val thumbWidth = min(trackSize * 2, width.toFloat())
        val thumbScale = if (isPressed) THUMB_PRESSED_SCALE else THUMB_UNPRESSED_SCALE
        val thumbLength = thumbWidth / 2f * thumbScale
        var thumbStart = (width - thumbWidth) / 2f
        // During a drag the pending state overrides checked, so the thumb follows the finger
        // before the state is committed.
        val desiredState = pendingChecked ?: checked
        if (desiredState) {
            thumbStart = width - thumbStart - thumbLength
        }
        val thumbEnd = thumbLength + thumbStart

        val animRight = rightSpring
        val animLeft = leftSpring

        // Animation needs a laid-out view. Otherwise the springs are stopped and the values are
        // written directly so the thumb appears at its target at once.
        if (animate && isLaidOut) {
            animLeft.animateToFinalPosition(thumbStart)
            animRight.animateToFinalPosition(thumbEnd)
        } else {
            animLeft.cancel()
            animRight.cancel()

            leftValue.value = thumbStart
            rightValue.value = thumbEnd

            pathDirty = true
            updateTrackBounds()
            invalidate()
        }

        // Keeps each spring's final position equal to the target even in the direct branch,
        // because jumpDrawablesToCurrentState reads finalPosition to place the thumb.
        animLeft.spring.setFinalPosition(thumbStart)
        animRight.spring.setFinalPosition(thumbEnd)
    }

    /**
     * Despite the name, sets the thumb's bounds: horizontally from the two spring values and
     * vertically from the clamped band, each rounded to whole pixels.
     */
    private fun updateTrackBounds() {
        leftValue.value.roundToInt().let { l ->
            getTrackTop().roundToInt().let { t ->
                rightValue.value.roundToInt().let { r ->
                    getTrackBottom().roundToInt().let { b ->
                        thumbBackground.setBounds(l, t, r, b)
                    }
                }
            }
        }
    }

    /**
     * Centers a band of iconSize height in the view and clamps it to the view's height. Example:
     * height 48, iconSize 24 gives 12..36; height 20 gives -2 clamped to 0, and 22 clamped to 20.
     */
    private fun getTrackTop(): Float {
        val yTop = (height - iconSize) / 2f
        return if (yTop < 0F) 0F else yTop
    }

    private fun getTrackBottom(): Float {
        val yBottom = (height + iconSize) / 2f
        return if (yBottom > height) height.toFloat() else yBottom
    }

    /**
     * Sets the icon's bounds to its intrinsic size, centered horizontally on x and vertically on
     * the view. Example: a 24px icon at x=50 in a 48px-high view gets bounds 38,12,62,36.
     */
    private fun centerIconAt(icon: Drawable, x: Float) {
        val left = (x - icon.intrinsicWidth / 2f).roundToInt()
        val top = (height / 2f - icon.intrinsicHeight / 2f).roundToInt()
        icon.apply {
            setBounds(left, top, left + intrinsicWidth, top + intrinsicHeight)
        }
    }

    /**
     * Updates the current state for this view element.
     *
     * @param checked whether the switch is checked
     */
    override fun setChecked(checked: Boolean) {
        // The field is set before updateThumbs runs, because updateThumbs reads checked when no
        // drag is pending.
        this.checked = checked

        // Setting the state directly ends any drag in progress, so its pending result is dropped
        // and the tracker's pointer is reset.
        pendingChecked = null
        dragTracker.activePointerId = -1

        contentDescription = if (checked) checkedDescription else uncheckedDescription
        tooltipText = contentDescription

        // Before layout, onLayout places the thumb without animation, so nothing is animated here.
        if (isLaidOut) {
            updateThumbs(animate = true)
        }
    }

    /**
     * trackBackground spans 2×trackSize centered horizontally, clamped to the view. Example: width
     * 160 and trackSize 60 gives 20..140; width 100 gives 0..100.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        var trackLeft = (width - trackSize * 2F) / 2F
        if (trackLeft < 0F) {
            trackLeft = 0F
        }
        val trackRight = width - trackLeft
        trackLeft.roundToInt().let { l ->
            getTrackTop().roundToInt().let { t ->
                trackRight.roundToInt().let { r ->
                    getTrackBottom().roundToInt().let { b ->
                        trackBackground.setBounds(l, t, r, b)
                    }
                }
            }
        }

        // The height may have changed, so the thumb's vertical bounds are refreshed here as well.
        updateTrackBounds()
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // On a real layout change the thumb jumps to its target instead of springing from old
        // coordinates.
        if (changed) {
            jumpDrawablesToCurrentState()
            updateThumbs(animate = false)
        }

        // Half of the thumb width, which is also one thumb length when unpressed; the icon centers
        // below use it.
        val halfTrackWidth = min(trackSize * 2F, width.toFloat()) / 2F

        var trackLeft = (width - halfTrackWidth * 2F) / 2F
        if (trackLeft < 0F) {
            trackLeft = 0F
        }
        val trackRight = width - trackLeft

        // The left icons are centered on the unchecked thumb position. Example: width 160 gives
        // trackLeft 20 and center 20+30=50, the middle of 20..80. These run on every layout pass,
        // so requestLayout from the icon setters repositions new icons.
        leftIcon?.let {
            centerIconAt(it, halfTrackWidth / 2F + trackLeft)
        }
        leftIconActive?.let {
            centerIconAt(it, halfTrackWidth / 2F + trackLeft)
        }

        // The right icons are centered on the checked thumb position: trackRight 140 minus 30
        // gives 110, the middle of 80..140.
        rightIcon?.let {
            centerIconAt(it, trackRight - halfTrackWidth / 2F)
        }
        rightIconActive?.let {
            centerIconAt(it, trackRight - halfTrackWidth / 2F)
        }
    }

    /**
     * Pressed changes from onTouchEvent arrive here, so the thumb grows to 1.2× or shrinks back
     * with animation once laid out.
     */
    override fun drawableStateChanged() {
        super.drawableStateChanged()
        if (isLaidOut) {
            updateThumbs(animate = true)
        }
    }

    /**
     * Ends all motion: cancels the helper's animations, skips both springs to their targets and
     * copies those targets into the edge values, so the thumb is drawn settled.
     */
    override fun jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState()

        stateHelper.apply {
            cancelAnimations()
        }

        leftSpring.skipToEnd()
        rightSpring.skipToEnd()
        leftValue.value = leftSpring.spring.finalPosition
        rightValue.value = rightSpring.spring.finalPosition

        pathDirty = true
        updateTrackBounds()
        invalidate()
    }

    /**
     * Update the path in which we will clip our drawable.
     */
    private fun updateTrackPath() {
        // Rebuilt only after an edge or layout change marks it stale; onDraw calls this every
        // frame. The rectangle follows the thumb's current edges, while the corner radius comes
        // from the full track and band. Example: track 120 wide and band 24 high gives a radius of
        // 12.
        if (pathDirty) {
            var trackLeft = (width - trackSize * 2F) / 2F
            if (trackLeft < 0F) {
                trackLeft = 0F
            }
            val trackRight = width - trackLeft

            val yTopClamped = getTrackTop()
            val yBottomClamped = getTrackBottom()
            val radius = min(trackRight - trackLeft, yBottomClamped - yTopClamped) / 2F

            // Update the internal path
            trackPath.reset()
            trackPath.addRoundRect(
                leftValue.value, yTopClamped, rightValue.value, yBottomClamped,
                radius, radius, Path.Direction.CW
            )
            pathDirty = false
        }
    }

    /**
     * The drawing order sets what is visible: the track, then the surface-tinted icons, then the
     * thumb over them, then the primary-tinted copies clipped to the thumb.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        updateTrackPath()

        // Layer the background under the icon
        trackBackground.draw(canvas)
        rightIcon?.draw(canvas)
        leftIcon?.draw(canvas)

        // The thumb covers the inactive icons
        thumbBackground.draw(canvas)

        // The active icons are only visible inside the thumb
        val saveCount = canvas.save()
        // Restoring to the saved count inside finally removes the clip even if an icon draw
        // throws, so later drawing is not clipped.
        canvas.clipPath(trackPath)
        try {
            rightIconActive?.draw(canvas)
            leftIconActive?.draw(canvas)
        } finally {
            canvas.restoreToCount(saveCount)
        }
    }

    /**
     * Loads the resource twice to get two separate drawables, one tinted for the surface and one
     * for the thumb. Each previous drawable is removed from drawableHost before its replacement is
     * added. mutate lets each copy take its own tint without changing other drawables that share
     * the resource's state.
     */
    fun setRightIcon(resId: Int) {
        val surfaceIcon = context.loadDrawable(resId)
            ?.let { tintFromThemeAttr(it, context, R.attr.colorOnSurface) }
        // Removal comes before assignment; otherwise the old drawable would stay registered with
        // the host.
        rightIcon?.let { drawableHost.removeDrawable(it) }
        rightIcon = surfaceIcon
            ?.also { drawableHost.addDrawable(it, false) }
        surfaceIcon?.mutate()?.let {
            it.applyTintList(surfaceTint)
        }
        requestLayout()

        // A resource that fails to load leaves this icon null, and onDraw and onLayout skip it.
        val primaryIcon = context.loadDrawable(resId)
            ?.let { tintFromThemeAttr(it, context, R.attr.colorOnPrimary) }
        rightIconActive?.let { drawableHost.removeDrawable(it) }
        rightIconActive = primaryIcon
            ?.also { drawableHost.addDrawable(it, false) }
        primaryIcon?.mutate()?.let {
            it.applyTintList(primaryTint)
        }
        requestLayout()
    }

    /**
     * Same steps as setRightIcon for the left pair, which is centered on the unchecked thumb
     * position during layout.
     */
    fun setLeftIcon(resId: Int) {
        val surfaceIcon = context.loadDrawable(resId)
            ?.let { tintFromThemeAttr(it, context, R.attr.colorOnSurface) }
        leftIcon?.let { drawableHost.removeDrawable(it) }
        leftIcon = surfaceIcon
            ?.also { drawableHost.addDrawable(it, false) }
        surfaceIcon?.mutate()?.let {
            it.applyTintList(surfaceTint)
        }
        requestLayout()

        val primaryIcon = context.loadDrawable(resId)
            ?.let { tintFromThemeAttr(it, context, R.attr.colorOnPrimary) }
        leftIconActive?.let { drawableHost.removeDrawable(it) }
        leftIconActive = primaryIcon
            ?.also { drawableHost.addDrawable(it, false) }
        primaryIcon?.mutate()?.let {
            it.applyTintList(primaryTint)
        }
        requestLayout()
    }

    /**
     * Returns the largest of the default minimum, the icon size rounded up, and 48dp. Example: a
     * 24dp icon gives 24 against 48dp, so 48dp wins.
     */
    override fun getSuggestedMinimumHeight(): Int {
        // Calculate the default min height
        val defaultMinHeight = super.getSuggestedMinimumHeight()

        // ceil is needed to round up, instead of the default of rounding towards 0.
        val calculatedMinHeight = ceil(iconSize.toDouble()).toFloat().toInt()

        // Takes the larger of the two values; the 48dp floor is applied after this.
        val accountedMinHeight = if (defaultMinHeight < calculatedMinHeight) {
            calculatedMinHeight
        } else {
            defaultMinHeight
        }

        // The height is at least 48dp:
        val mostlyAccessibleHeight: Int = DensityUtils.dpToPx(resources, 48F)
        return if (accountedMinHeight < mostlyAccessibleHeight) {
            mostlyAccessibleHeight
        } else {
            accountedMinHeight
        }
    }

    /**
     * Same rule as the height, using the full track width. Example: 2×60dp gives 120dp, which is
     * above the 48dp floor.
     */
    override fun getSuggestedMinimumWidth(): Int {
        // Calculate the default min width
        val defaultMinWidth = super.getSuggestedMinimumWidth()

        // ceil is needed to round up, instead of the default of rounding towards 0.
        val calculatedMinWidth = ceil((trackSize * 2).toDouble()).toFloat().toInt()

        val accountedMinWidth = if (defaultMinWidth < calculatedMinWidth) {
            calculatedMinWidth
        } else {
            defaultMinWidth
        }

        // The width is at least 48dp:
        val mostlyAccessibleWidth: Int = DensityUtils.dpToPx(resources, 48F)
        return if (accountedMinWidth < mostlyAccessibleWidth) {
            mostlyAccessibleWidth
        } else {
            accountedMinWidth
        }
    }

    /**
     * super.onMeasure is not called; each dimension comes from measureDimension with the suggested
     * minimum as the desired size.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            measureDimension(widthMeasureSpec, suggestedMinimumWidth),
            measureDimension(heightMeasureSpec, suggestedMinimumHeight)
        )
    }

    /**
     * Shows a hand pointer only when no custom pointer icon is set and the view is clickable and
     * enabled. During a drag isClickable is false, so the default pointer applies.
     */
    override fun onResolvePointerIcon(event: MotionEvent, pointerIndex: Int): PointerIcon? {
        return if (pointerIcon == null && isClickable && isEnabled) {
            PointerIcon.getSystemIcon(context, PointerIcon.TYPE_HAND)
        } else {
            super.onResolvePointerIcon(event, pointerIndex)
        }
    }

    /**
     * Only the checked flag is saved next to the superclass state; a pending drag result is not
     * saved.
     */
    override fun onSaveInstanceState(): Parcelable {
        val isChecked = isChecked
        val superState = super.onSaveInstanceState()
        return CheckableSavedState(superState, isChecked)
    }

    /**
     * Returning the class name as a string is enough for accessibility services to treat the view
     * as a button.
     */
    override fun getAccessibilityClassName(): CharSequence {
        // Register this as an ImageButton for Talkback and other accessibility services
        return ImageButton::class.java.name
    }

    /**
     * Throws IllegalArgumentException for any other state type. Restoring through isChecked runs
     * setChecked, which animates only if the view is already laid out.
     */
    override fun onRestoreInstanceState(state: Parcelable) {
        require(state is CheckableSavedState)
        super.onRestoreInstanceState(state.superState)
        isChecked = state.isChecked
    }

    /**
     * Goes straight to setChecked, so unlike a click it ignores locked and the lifecycle and does
     * not notify the listener.
     */
    override fun toggle() {
        isChecked = !checked
    }

    override fun isChecked(): Boolean = checked

    /**
     * Changes the checked state and notifies [onCheckedChangeListener], if the view is not locked
     * and its lifecycle is at least started.
     *
     * @param checked true if this view should animate to the checked state
     */
    fun animateChecked(checked: Boolean) {
        // Requesting the current state does nothing. With no lifecycle owner, or one below
        // STARTED, neither the state nor the listener changes.
        if (!locked && this.checked != checked) {
            findViewTreeLifecycleOwner()?.lifecycle?.let { lifecycle ->
                if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                    // Pre-emptively update the internal state of the component and then animate
                    // towards this state.
                    isChecked = checked
                    // The listener gets the requested value from a coroutine on the lifecycle's
                    // scope that runs while at least STARTED, after the state has already changed.
                    lifecycle.coroutineScope.launchWhenStarted {
                        onCheckedChangeListener?.onCheckedChanged(checked)
                    }
                }
            }
        }
    }

    /**
     * A gesture starts when the finger moves at least touchSlop horizontally. After that, the
     * pending state flips only once the finger passes half the thumb width from the down point.
     * Release commits it through animateChecked.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val tracker = dragTracker

        // When locked, a synthetic ACTION_CANCEL clears any press or click the superclass was
        // tracking, and every event, including ACTION_DOWN, is reported as unhandled.
        if (locked) {
            if (event.actionMasked != MotionEvent.ACTION_DOWN) {
                val now = SystemClock.uptimeMillis()
                val cancelEvent = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0F, 0F, 0)
                super.onTouchEvent(cancelEvent)
                cancelEvent.recycle()
                // The tracker is updated on each ignored non-down event.
                tracker.snapshotDown()
            }
            return false
        }

        // The superclass handles the event first, while isClickable is still false from a drag.
        // This stops the release from also firing the click listener before isClickable is
        // restored below.
        val eventHandled = super.onTouchEvent(event)
        // The custom handling runs only when the tracker reports that it handled the event;
        // otherwise the superclass's result is returned.
        if (tracker.handleTouchEvent(event)) {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    isPressed = true
                }
                MotionEvent.ACTION_POINTER_DOWN -> {
                    isPressed = true
                }
                MotionEvent.ACTION_MOVE -> {
                    // Horizontal distance from the down point; positive means the finger moved
                    // right.
                    val delta = distanceX(tracker.downPoint, tracker)
                    if (pendingChecked != null) {
                        // Update the pending state once the drag passes half of the thumb width.
                        val thumbWidth = min(trackSize * 2F, width.toFloat())
                        val thumbHalfScaledWidth = thumbWidth / 2F

                        // Example with a 120px thumbWidth (60px half): a checked switch stays
                        // pending-checked until dragged more than 60px left (delta -70 gives
                        // false), and an unchecked switch becomes pending-checked once dragged
                        // 60px or more right.
                        val newPendingChecked = when {
                            checked -> {
                                delta >= -thumbHalfScaledWidth
                            }
                            else -> {
                                delta >= thumbHalfScaledWidth
                            }
                        }

                        // The thumb is animated only when the pending state actually flips, not on
                        // every move.
                        if (pendingChecked != newPendingChecked) {
                            pendingChecked = newPendingChecked

                            // Update the on-screen display using the updated state.
                            updateThumbs(animate = true)
                        }
                    } else if (abs(delta) >= touchSlop) {
                        // Stick with the checked state until we move enough pixels to commit to changing
                        // whether the switch will be checked after it is clicked on.
                        pendingChecked = checked

                        // A drag is in progress, so releasing it must not count as a click.
                        isClickable = false
                    }
                }
                // A secondary pointer lifting also ends the gesture and commits the pending state.
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL,
                MotionEvent.ACTION_POINTER_UP -> {
                    isPressed = false
                    isClickable = true
                    // animateChecked ignores a pending state equal to the current one, so a drag
                    // that returns to its start changes nothing.
                    pendingChecked?.let {
                        animateChecked(it)
                    }
                    pendingChecked = null
                }
            }
            return true
        }

        return eventHandled
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Passes the elevation of this view's ancestors to trackBackground, so its elevation-based
        // shading matches where the view is placed.
        MaterialShapeUtils.setParentAbsoluteElevation(this, trackBackground)
    }

    companion object {

        private const val ICON_SIZE_DP = 24F
        private const val TRACK_SIZE_DP = 60F

        /**
         * Scale of the thumb length; when pressed, it is 1.2× half the thumb width, stretching
         * toward the center.
         */
        private const val THUMB_UNPRESSED_SCALE = 1F
        private const val THUMB_PRESSED_SCALE = 1.2F

        /**
         * Resolves one dimension from its MeasureSpec. Example: desired 120 with AT_MOST 100 gives
         * 100 with MEASURED_STATE_TOO_SMALL set; UNSPECIFIED gives 120.
         */
        fun measureDimension(measureSpec: Int, desired: Int): Int {
            var result = 0
            val specMode = View.MeasureSpec.getMode(measureSpec)
            val specSize = View.MeasureSpec.getSize(measureSpec)
            when (specMode) {
                // An EXACTLY spec is used as given, whatever size is desired.
                View.MeasureSpec.EXACTLY -> result = specSize
                // AT_MOST takes the desired size capped at the limit.
                View.MeasureSpec.AT_MOST -> result = min(desired, specSize)
                View.MeasureSpec.UNSPECIFIED -> result = desired
                else -> throw IllegalArgumentException(
                    "Invalid measure spec " + View.MeasureSpec.toString(measureSpec)
                )
            }
            // The too-small flag is combined into the size bits, so the parent can see the request
            // was not met.
            if (result < desired) {
                result = result or View.MEASURED_STATE_TOO_SMALL
            }
            return result
        }
    }
}
