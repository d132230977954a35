/*
 * Editable one-line group name shown on a pill-shaped background. Fill, outline and text colors
 * are @Keep properties that write straight into the background's paints or the text color. Text
 * edits pass through a watcher that strips line breaks and then fades the label in or out,
 * depending on focus and blankness. The drawable state gains drag states while the group is a drop
 * target and the framed state while frameVisible is set. The view is focusable only while it holds
 * focus.
 */
package com.quaranix.postit.feature.board

import android.animation.AnimatorInflater
import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextUtils
import android.text.TextWatcher
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.annotation.Keep
import b.f.a.c.v.z_2
import com.quaranix.postit.common.ui.FocusClearingEditText
import com.quaranix.postit.model.Group
import s.b.k.n
import s.b.p.c

@SuppressLint("ViewConstructor")
class GroupNameView(context: Context, val group: Group?) : FocusClearingEditText(c(context,
        R.style.ThemeOverlay_PostIt_Board_Group_Name)) {
    /**
     * jumpDrawablesToCurrentState forwards to this animator so it snaps along with the drawables.
     */
    val layoutAnimator: LayoutAnimator = LayoutAnimator(this)

    var frameVisible: Boolean = false
        set(frameVisible) {
            // Refreshing the drawable state only on a real change reruns onCreateDrawableState,
            // which adds or drops FRAMED_STATE.
            if (field != frameVisible) {
                field = frameVisible
                refreshDrawableState()
            }
        }

    /**
     * Installed as the background in init; the color setters change its paints and then invalidate
     * this view.
     */
    private val nameBackground: NameDrawable = NameDrawable(getContext())

    @get:Keep
    @set:Keep
    var nameBackgroundColor: Int
        get() = nameBackground.fillPaint.color
        set(nameBackgroundColor) {
            nameBackground.fillPaint.color = nameBackgroundColor
            invalidate()
        }

    @get:Keep
    @set:Keep
    var nameOutlineColor: Int
        get() = nameBackground.strokePaint.color
        set(nameOutlineColor) {
            nameBackground.strokePaint.color = nameOutlineColor
            invalidate()
        }

    @get:Keep
    @set:Keep
    var nameTextColor: Int
        get() = currentTextColor
        set(nameTextColor) {
            // An equal color is skipped, so an unchanged value does not go through setTextColor
            // again.
            if (nameTextColor != currentTextColor) {
                setTextColor(nameTextColor)
            }
        }

    /**
     * Starts true so that init's updateLabelVisibility(false), with empty text and no focus, sees
     * a change, sets alpha to 0 at once and flips this to false.
     */
    var labelVisible: Boolean = true
        private set

    init {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15f)
        setTypeface(z_2.i1(getContext(), R.font.colfax_regular))
        setPaintFlags(getPaintFlags() or Paint.ANTI_ALIAS_FLAG or Paint.SUBPIXEL_TEXT_FLAG or Paint.LINEAR_TEXT_FLAG)

        run {
            val horizPadding = n.e0(resources, 16f)
            val vertPadding = n.e0(resources, 3f)
            setPadding(horizPadding, vertPadding, horizPadding, vertPadding)
        }

        background = nameBackground
        setStateListAnimator(AnimatorInflater.loadStateListAnimator(getContext(), R.animator.board_group_name))
        setMinWidth(n.f0(resources, 24f))
        setGravity(Gravity.CENTER)
        setInputType(InputType.TYPE_CLASS_TEXT or
                InputType.TYPE_TEXT_FLAG_CAP_SENTENCES or
                InputType.TYPE_TEXT_FLAG_AUTO_COMPLETE or
                InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
        setImeOptions(EditorInfo.IME_ACTION_DONE)
        setSingleLine()
        // Appends a 50-character limit to the existing filters rather than replacing them.
        setFilters(getFilters() + InputFilter.LengthFilter(50))
        setEllipsize(TextUtils.TruncateAt.END)

        // Starts unfocusable; onFocusChanged keeps focusable-in-touch-mode equal to focusable.
        setFocusable(false)
        setFocusableInTouchMode(isFocusable)

        // Hide the label by default.
        updateLabelVisibility(false)

        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // For "a\r\nb" the regex matches "\r\n" once, giving "a b"; setText then calls this
            // watcher again, which finds no change and updates the label. A null Editable also
            // takes the update path.
            override fun afterTextChanged(s: Editable?) {
                // Replace line breaks with spaces
                val sanitized = s?.let { newlinePattern.replace(it, " ") }
                if (s?.toString() != sanitized) {
                    setText(sanitized)
                } else {
                    updateLabelVisibility()
                }
            }
        })
    }

    /**
     * Animates only when attached and visible; otherwise any running fade is cancelled and alpha
     * is set directly.
     */
    private fun updateLabelVisibility(animated: Boolean = isAttachedToWindow && visibility == View.VISIBLE) {
        val labelShouldBeVisible = isFocused || !text.isNullOrBlank()
        if (labelShouldBeVisible == labelVisible) {
            // Nothing to do
            return
        }

        val alpha = if (labelShouldBeVisible) 1f else 0f
        if (animated) {
            animate().alpha(alpha)
        } else {
            animate().cancel()
            setAlpha(alpha)
        }

        // Recorded at once, even while the fade is still running, so a repeat call with the same
        // target returns early.
        labelVisible = labelShouldBeVisible
    }

    override fun jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState()

        layoutAnimator.jumpToCurrentState()
    }

    public override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // May be called from the super constructor, before group is assigned
        group ?: return super.onCreateDrawableState(extraSpace)

        // Extra slots must be reserved before calling super, or the merges below would have no
        // room for the drag and framed states.
        var extraSpace_ = extraSpace
        if (group.isDropTarget) {
            extraSpace_ += dragStates.size
        }
        if (frameVisible) {
            extraSpace_ += GroupView.FRAMED_STATE.size
        }
        val drawableState = super.onCreateDrawableState(extraSpace_)
        if (group.isDropTarget) {
            mergeDrawableStates(drawableState, dragStates)
        }
        if (frameVisible) {
            mergeDrawableStates(drawableState, GroupView.FRAMED_STATE)
        }
        return drawableState
    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        // Make the view unfocusable whenever we lose focus.
        setFocusable(gainFocus)
        setFocusableInTouchMode(isFocusable)
        updateLabelVisibility()
    }

    /**
     * Returning false lets the label's alpha fades be drawn without an offscreen layer.
     */
    override fun hasOverlappingRendering(): Boolean {
        return false
    }

    /**
     * Capsule background: the corner radius is half the bounds height, and the fill and then the
     * stroke are drawn over the same rect from the origin, so bounds left and top are ignored.
     */
    private class NameDrawable(context: Context) : Drawable() {
        val outlineWidth: Float = n.d0(context.resources, 1f)
        val fillPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.FILL
        }
        val strokePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = outlineWidth
        }

        var alphaFraction: Float = 1f

        override fun draw(canvas: Canvas) {
            val radius = bounds.height() / 2f
            val width = bounds.width().toFloat()
            val height = bounds.height().toFloat()
            canvas.drawRoundRect(0f, 0f, width, height, radius, radius, fillPaint)
            canvas.drawRoundRect(0f, 0f, width, height, radius, radius, strokePaint)
        }

        /**
         * Alpha and color filter are unsupported; any call to setAlpha or setColorFilter throws.
         */
        override fun setAlpha(alpha: Int) {
            throw UnsupportedOperationException()
        }

        override fun setColorFilter(cf: ColorFilter?) {
            throw UnsupportedOperationException()
        }

        override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    }

    companion object {
        /**
         * Both states are merged together whenever the group is a drop target.
         */
        private val dragStates = intArrayOf(android.R.attr.state_drag_can_accept,
                android.R.attr.state_drag_hovered)
        private val newlinePattern = Regex("(\\n\\r?)|(\\r\\n?)")
    }

}
