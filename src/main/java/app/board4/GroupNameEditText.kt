/*
 * A single-line, centered text field that shows and edits a note group's name on the board,
 * drawing a GroupNameBackground whose stroke, fill, text color, halo and expansion change with the
 * drawable state. The flags titleDropTarget, dragHovered and highlighted, together with the
 * group's selected state, feed onCreateDrawableState, and applyColors builds a StateListAnimator
 * that maps those states to targets made by createStateAnimator. updateAlpha fades the field out
 * while it is unfocused and blank, and focus changes call it. The init block sets the starting
 * hasText, styles the field and applies the group's color without animation.
 */
package app.board4

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.StateListAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.text.InputFilter
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.ColorUtils
import app.board.layout.NoteGroup
import com.google.android.gms.internal.measurement.ResourceUtils
import app.ui2.GroupColorProperty
import app.ui2.GroupNameBackground
import app.ui3.MultiTextWatcher
import app.ui.util.BooleanStrings
import com.quaranix.postit.R
import com.quaranix.postit.common.ui.FocusClearingEditText
import kotlin.math.max

class GroupNameEditText(
    context: Context,
    val group: NoteGroup
) : FocusClearingEditText(ContextThemeWrapper(context, R.style.ThemeOverlay_PostIt_Board_Group_Name), null) {
    var layoutWidth = 0
        private set
    /**
     * These flags only affect the drawable state the next time it is rebuilt; setting one does not
     * itself refresh the view.
     */
    var titleDropTarget = false
    var dragHovered = false
    var highlighted = false
    val nameBackground: GroupNameBackground
    /**
     * Color last turned into a StateListAnimator, compared by applyColors to skip rebuilding; null
     * means the group has no color and resource colors are used.
     */
    private var currentColor: Int? = null
    /** The title's animated frame in the board (its view edges). */
    val helper: NoteBounds
    /**
     * Whether the field currently counts as shown (focused or non-blank); updateAlpha compares
     * against it to detect a change.
     */
    var hasText: Boolean
        private set

    /**
     * Returning false lets alpha fades draw directly without an offscreen layer.
     */
    override fun hasOverlappingRendering(): Boolean {
        return false
    }

    override fun jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState()
        // applyColors ends with this call, so a non-animated color change snaps both the
        // background and the bounds helper.
        helper.jumpToCurrentState()
    }

    override fun onFocusChanged(gainFocus: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect)
        // Focusability follows focus: once focus is lost the field becomes non-focusable again,
        // the same state init leaves it in.
        setFocusable(gainFocus)
        setFocusableInTouchMode(isFocusable())
        // The fade is animated only when attached and visible; otherwise the alpha is set at once.
        updateAlpha(isAttachedToWindow() && visibility == View.VISIBLE)
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // Also called from the super constructor, before the group is assigned.
        val noteGroup: NoteGroup? = this.group
        if (noteGroup == null) {
            return super.onCreateDrawableState(extraSpace)
        }
        // Counts the extra slots needed, because each mergeDrawableStates call writes into free
        // space at the end of the array from super. Example: selected and highlighted gives
        // dragStates.size plus STATE_FRAMED_STATES.size extra slots.
        var extra = 0
        if (noteGroup.selected) {
            extra = GroupNameBackground.dragStates.size
        }
        if (highlighted) {
            extra += NoteGroupView.STATE_FRAMED_STATES.size
        }
        if (dragHovered) {
            extra += GroupNameBackground.noteDropTargetStates.size
        }
        if (titleDropTarget) {
            extra += GroupNameBackground.noteDropTargetTitleStates.size
        }
        val drawableState = super.onCreateDrawableState(extra + extraSpace)
        if (noteGroup.selected) {
            View.mergeDrawableStates(drawableState, GroupNameBackground.dragStates)
        }
        if (highlighted) {
            View.mergeDrawableStates(drawableState, NoteGroupView.STATE_FRAMED_STATES)
        }
        if (dragHovered) {
            View.mergeDrawableStates(drawableState, GroupNameBackground.noteDropTargetStates)
        }
        if (titleDropTarget) {
            View.mergeDrawableStates(drawableState, GroupNameBackground.noteDropTargetTitleStates)
        }
        return drawableState
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Runs after the frame is set, so it replaces whatever onSizeChanged stored with the exact
        // laid-out width.
        layoutWidth = right - left
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Outside of layout this only raises layoutWidth, never lowers it.
        layoutWidth = max(layoutWidth, w)
    }

    /**
     * Shows the field while it is focused or has non-blank text, and hides it otherwise. animated chooses
     * an animated or an immediate change. It returns early when visibility is unchanged, so
     * repeated calls don't restart animations.
     */
    fun updateAlpha(animated: Boolean) {
        // Focus alone counts as text, so a field being edited stays visible even when empty.
        // Example: unfocused with text "  " gives false and alpha 0; focused with the same text
        // gives true and alpha 1.
        val hasText = if (isFocused()) {
            true
        } else {
            !text.isNullOrBlank()
        }
        if (hasText == this.hasText) {
            return
        }
        val targetAlpha = if (hasText) 1f else 0f
        if (animated) {
            animate().alpha(targetAlpha)
        } else {
            // Cancels any fade still running so it cannot overwrite the alpha set next.
            animate().cancel()
            alpha = targetAlpha
        }
        this.hasText = hasText
    }

    /**
     * Returns five animators played together on this view: stroke, fill and text color animate in
     * ARGB space, halo and expansion progress as floats, with the text color driven through
     * GROUP_NAME_BACKGROUND_COLOR.
     */
    fun createStateAnimator(haloProgress: Float, expansionProgress: Float, outlineColor: Int, fillColor: Int, textColor: Int): AnimatorSet {
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(
            ObjectAnimator.ofArgb(this, GroupNameBackground.groupNameStroke, outlineColor),
            ObjectAnimator.ofArgb(this, GroupNameBackground.groupNameBackgroundFill, fillColor),
            ObjectAnimator.ofArgb(this, GROUP_NAME_BACKGROUND_COLOR, textColor),
            ObjectAnimator.ofFloat(this, GroupNameBackground.groupNameBackgroundHalo, haloProgress),
            ObjectAnimator.ofFloat(this, GroupNameBackground.groupNameBackgroundExpansion, expansionProgress)
        )
        return animatorSet
    }

    fun applyColors(color: Int?, animate: Boolean) {
        // With the color unchanged and an animator already set, nothing is rebuilt: an animated
        // call returns at once, a non-animated call only snaps to the current state.
        if (color == currentColor && getStateListAnimator() != null) {
            if (animate) {
                return
            }
        } else {
            val animator = StateListAnimator()
            val context = getContext()
            // The derived colors chain from the group color: foregroundColor is adjusted against
            // the theme background, an overlay is made from it, and compositing that over the
            // background gives the group fill. Each is null when color is null, and then the
            // resource colors below are used.
            val backgroundColor = app.shape.MathUtils.getThemeColor(context, android.R.attr.colorBackground)
            val foregroundColor = color?.let { BooleanStrings.ensureContrast(it, backgroundColor) }
            val fillOverlay = foregroundColor?.let { BooleanStrings.convertRgbToArgb(it, backgroundColor) }
            val groupFillColor = fillOverlay?.let { ColorUtils.compositeColors(it, backgroundColor) }
            val selectedOutlineColor = foregroundColor ?: getContext().getColor(R.color.board_groupNameOutline_selected)
            val selectedFillColor = foregroundColor ?: getContext().getColor(R.color.board_groupNameBackground_selected)
            // Picks the selected-state text color: white if some alpha of white reaches a 1.75
            // contrast ratio over the selected fill, else black, since calculateMinimumAlpha
            // returns -1 when no alpha reaches it. The following setAlphaComponent(halo, 255)
            // makes the result opaque, so only the white-or-black choice remains.
            val white = ColorUtils.calculateMinimumAlpha(Color.WHITE, selectedFillColor, 1.75f)
            val halo: Int
            if (white != -1) {
                halo = ColorUtils.setAlphaComponent(Color.WHITE, white)
            } else {
                halo = ColorUtils.setAlphaComponent(Color.BLACK, ColorUtils.calculateMinimumAlpha(Color.BLACK, selectedFillColor, 1.75f))
            }
            val backgroundFinalColor = ColorUtils.setAlphaComponent(halo, 255)
            // A StateListAnimator plays the first entry whose states match, so the specific
            // drop-target states come first and the empty set last as the catch-all. The title
            // drop target shows the halo and full expansion; a plain drop target shows only the
            // halo.
            animator.addState(
                GroupNameBackground.noteDropTargetTitleStates,
                createStateAnimator(1.0f, 1.0f, selectedOutlineColor, selectedFillColor, backgroundFinalColor)
            )
            animator.addState(
                GroupNameBackground.noteDropTargetStates,
                createStateAnimator(1.0f, 0.0f, selectedOutlineColor, selectedFillColor, backgroundFinalColor)
            )
            animator.addState(
                intArrayOf(android.R.attr.state_selected),
                createStateAnimator(0.0f, 0.0f, selectedOutlineColor, selectedFillColor, backgroundFinalColor)
            )
            animator.addState(
                intArrayOf(android.R.attr.state_drag_hovered),
                createStateAnimator(0.0f, 0.0f, selectedOutlineColor, selectedFillColor, backgroundFinalColor)
            )
            animator.addState(
                intArrayOf(R.attr.state_framed),
                createStateAnimator(0.0f, 0.0f, foregroundColor ?: getContext().getColor(R.color.board_groupNameOutline_framed), groupFillColor ?: getContext().getColor(R.color.board_groupNameBackground_framed), getContext().getColor(R.color.board_groupNameText_framed))
            )
            // Default state: the outline keeps its hue but gets alpha 0, so no outline shows in
            // the normal state.
            animator.addState(
                intArrayOf(),
                createStateAnimator(0.0f, 0.0f, ColorUtils.setAlphaComponent(foregroundColor ?: getContext().getColor(R.color.board_groupNameOutline_framed), 0), groupFillColor ?: getContext().getColor(R.color.board_groupNameBackground_normal), getContext().getColor(R.color.board_groupNameText_normal))
            )
            setStateListAnimator(animator)
            // Recorded only after the animator is installed, which the unchanged-color check
            // relies on.
            currentColor = color
            if (animate) {
                return
            }
        }
        // Skips the state-change animation so the current state's colors show immediately.
        jumpDrawablesToCurrentState()
    }

    companion object {
        /**
         * Property through which createStateAnimator animates the text color.
         */
        val GROUP_NAME_BACKGROUND_COLOR = GroupColorProperty("groupNameBackgroundColor", 2)
        /**
         * Matches one line break in any of the forms \n, \n\r, \r\n or a lone \r.
         */
        val LINE_BREAK_PATTERN = Regex("(\\n\\r?)|(\\r\\n?)")
    }

    init {
        helper = NoteBounds(this, ViewFloatProperty.PROPERTY_7, ViewFloatProperty.PROPERTY_9, ViewFloatProperty.PROPERTY_8, ViewFloatProperty.PROPERTY_6)
        // Starts as true so the updateAlpha call below hides a blank field at once; a field with
        // text returns early and keeps the default alpha of 1.
        hasText = true

        this.nameBackground = GroupNameBackground(getContext())
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 15.0f)

        val typeface = ResourcesCompat.getFont(getContext(), R.font.a_3m_circular_light)
        setTypeface(typeface)

        val flags = getPaintFlags()
        setPaintFlags(flags or 193)

        // Padding of 16dp horizontally and 3dp vertically, converted to pixels for the current
        // display.
        val hPad = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0f, resources.displayMetrics).toInt()
        val vPad = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3.0f, resources.displayMetrics).toInt()
        setPadding(hPad, vPad, hPad, vPad)

        setBackground(nameBackground)

        val minWidth = ResourceUtils.dpToPx(resources, 24.0f)
        setMinWidth(minWidth)

        setGravity(Gravity.CENTER)
        setInputType(606209)
        setImeOptions(EditorInfo.IME_ACTION_DONE)
        setSingleLine()

        val currentFilters = getFilters()
        // Appends the 50-character limit to the filters already present instead of replacing them.
        val newFilters = currentFilters + InputFilter.LengthFilter(50)
        setFilters(newFilters)

        setEllipsize(TextUtils.TruncateAt.END)
        setFocusable(false)
        setFocusableInTouchMode(isFocusable())

        updateAlpha(false)

        val textWatcher = MultiTextWatcher(6, this)
        addTextChangedListener(textWatcher)

        val groupColor = group.state.color
        // Runs after the background is set, with animate false, so the animator is built and
        // snapped to the current state before the first draw.
        applyColors(groupColor, false)
    }
}
