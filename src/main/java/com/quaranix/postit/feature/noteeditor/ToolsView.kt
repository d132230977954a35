/*
 * Builds a row of image buttons in portrait, or a column in landscape, with one button per note
 * color including the eraser, and tracks which tool is selected. The container intercepts every
 * touch. onTouchEvent hit-tests each child against its bounds, presses the child under the finger
 * with a haptic pulse, and on release clicks whichever child is pressed, so sliding across buttons
 * changes which one fires. selectTool keeps the buttons' selected flags in step with the tool and,
 * once noteEditorFragment is set, passes the tool to the editor and the brush size slider. Saved
 * state carries selectedTool and lastDrawTool in a GroupTitleView2.
 */
package com.quaranix.postit.feature.noteeditor

import android.animation.AnimatorInflater
import android.content.Context
import android.os.Build.MANUFACTURER
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES
import android.os.Parcelable
import android.os.Vibrator
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.core.view.children
import com.quaranix.postit.R
import com.quaranix.postit.feature.productlisting.ui.ProductListingClickListener
import androidx.core.content.ContextCompat
import android.content.res.Configuration
import app.noteeditor.AbstractParcelable
import app.noteeditor.RotatedDrawable
import app.noteeditor.CharcoalNoteColor
import app.noteeditor.EditorMode
import app.noteeditor.GreenNoteColor
import editor.GroupTitleView2
import app.noteeditor.IndigoNoteColor
import app.noteeditor.NoColorNoteColor
import app.noteeditor.RedNoteColor
import app.noteeditor.SizedParcelable
import app.ui2.Haptics
import app.ui2.NoOpHaptics
import app.ui2.SafeVibratorCompat
import haptics.VibratorCompat

class ToolsView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    /**
     * In the layout editor preview no vibrator is looked up. At runtime a system Vibrator is
     * required, and the !! throws if the service is absent.
     */
    private val haptics: Haptics = if (isInEditMode) {
        NoOpHaptics.INSTANCE
    } else {
        val vibrator = ContextCompat.getSystemService(context, Vibrator::class.java)!!
        // Samsung devices on API 27 get SafeVibratorCompat instead of VibratorCompat; both take
        // the same 25 and vibrator.
        if (SDK_INT == VERSION_CODES.O_MR1 && MANUFACTURER.startsWith("samsung", ignoreCase = true)) {
            SafeVibratorCompat(25, vibrator)
        } else {
            VibratorCompat(25, vibrator)
        }
    }

    /**
     * Fixed tool order. The first entry is the initial selection, and in landscape the buttons are
     * added from the end of this list.
     */
    private val colors = listOf(
        CharcoalNoteColor,
        RedNoteColor,
        GreenNoteColor,
        IndigoNoteColor,
        NoColorNoteColor,
    )

    /**
     * This can be null after selectTool(null), in which case no button shows as selected.
     */
    var selectedTool: AbstractParcelable? = colors.first()
        private set

    /**
     * Changes only when a SizedParcelable is selected or state is restored. It therefore keeps the
     * last such tool while a tool of another type is selected.
     */
    var lastDrawTool: SizedParcelable = selectedTool as? SizedParcelable ?: CharcoalNoteColor
        private set

    /**
     * Read once at construction. Layout direction, icon rotation and the press animator are all
     * fixed in init from this value.
     */
    private val isLandscape = context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    var noteEditorFragment: NoteEditorFragment? = null

    init {
        if (isLandscape) {
            orientation = VERTICAL
            gravity = Gravity.CENTER_VERTICAL or Gravity.END
        } else {
            orientation = HORIZONTAL
            gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
        }

        // This shadows the field with a reversed view in landscape. The field's own order is left
        // untouched, so colors.first() is still the initial selection.
        val colors = if (isLandscape) colors.asReversed() else colors
        colors.forEach { color ->
            val tool = ImageButton(context, null, 0, 0)

            // Any color outside the five handled here throws, so adding a color to the list also
            // needs a branch here.
            val icon = when (color) {
                NoColorNoteColor -> ContextCompat.getDrawable(tool.context, R.drawable.ic_eraser_tip)
                CharcoalNoteColor -> ContextCompat.getDrawable(tool.context, R.drawable.ic_colortip_black)
                RedNoteColor -> ContextCompat.getDrawable(tool.context, R.drawable.ic_colortip_red)
                GreenNoteColor -> ContextCompat.getDrawable(tool.context, R.drawable.ic_colortip_green)
                IndigoNoteColor -> ContextCompat.getDrawable(tool.context, R.drawable.ic_colortip_blue)
                else -> throw NoWhenBranchMatchedException()
            }
            tool.setImageDrawable(
                if (isLandscape) RotatedDrawable(icon!!) else icon,
            )

            // Only the eraser button gets a view id. The other buttons are told apart solely by
            // their tag.
            if (color == NoColorNoteColor) {
                tool.id = R.id.tool_eraser
            }

            tool.stateListAnimator = AnimatorInflater.loadStateListAnimator(
                tool.context,
                if (isLandscape) R.animator.noteditor_pen_landscape else R.animator.noteditor_pen_portrait,
            )
            // Refreshing the state and then jumping puts the state list animator straight into its
            // resting pose for the initial selection, instead of animating when the view first
            // appears.
            tool.refreshDrawableState()
            tool.jumpDrawablesToCurrentState()

            val padding = tool.resources.getDimensionPixelOffset(R.dimen.noteEditor_tool_margin)
            // Padding is applied along the main axis only: left and right in a row, top and bottom
            // in a column. Padding on the cross axis is kept.
            if (orientation == HORIZONTAL) {
                tool.setPadding(padding, tool.paddingTop, padding, tool.paddingBottom)
            } else {
                tool.setPadding(tool.paddingLeft, padding, tool.paddingRight, padding)
            }

            tool.isSelected = color == selectedTool
            // The tag must stay the color object itself, because selectTool compares each child's
            // tag against the tool to set selection.
            tool.tag = color

            tool.setOnClickListener(ProductListingClickListener(this, 10, color))

            // This goes through super because every addView overload in this class throws. Index
            // -1 appends the button.
            super.addView(
                tool,
                -1,
                LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT,
                ),
            )
        }
    }

    /**
     * Returns early when the tool equals the current one. Otherwise it updates lastDrawTool and
     * the selected flags, then syncs the editor and the slider if the fragment is attached.
     * Example: selectTool(null) in DRAW mode clears every button, sets brushMode to null and hides
     * the slider with GONE.
     */
    fun selectTool(tool: AbstractParcelable?) {
        if (tool == selectedTool) return
        selectedTool = tool
        if (tool is SizedParcelable) {
            lastDrawTool = tool
        }

        for (child in children) {
            child.isSelected = child.tag == tool
        }

        noteEditorFragment?.let {
            it.binding.noteEditor.tool = tool
            val slider = it.binding.brushSizeSlider
            // refreshIndicators runs only when the brush mode actually changes.
            if (slider.brushMode != tool) {
                slider.brushMode = tool
                slider.refreshIndicators()
            }

            // The slider's visibility is adjusted only in DRAW mode. In other modes it is left as
            // it is.
            if (it.viewModel.drawMode === EditorMode.DRAW) {
                val targetVisibility = if (slider.brushMode != null) View.VISIBLE else View.GONE
                if (slider.visibility != targetVisibility) {
                    slider.setVisibilityAnimated(targetVisibility, false)
                }
            }
        }
    }

    /**
     * Because this returns true for every event, including ACTION_DOWN, the buttons never receive
     * touches directly and onTouchEvent handles the whole gesture.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // All touches are handled by this view instead of the tool buttons
        return true
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // When disabled, the gesture is not consumed. Any other action, including unlisted ones,
        // returns true.
        if (!isEnabled) return false
        when (event.action) {
            MotionEvent.ACTION_CANCEL,
            MotionEvent.ACTION_UP,
            -> {
                // On ACTION_UP the pressed child is clicked and then released. ACTION_CANCEL only
                // clears pressed states. Example: press on red, slide onto green and lift, and
                // green is clicked.
                children.forEach {
                    if (event.action == MotionEvent.ACTION_UP && it.isPressed) {
                        it.performClick()
                    }
                    it.isPressed = false
                }
            }

            MotionEvent.ACTION_DOWN,
            MotionEvent.ACTION_MOVE,
            -> {
                val x = event.x
                val y = event.y
                children.forEach {
                    // The hit test uses this view's coordinates with left and top inclusive and
                    // right and bottom exclusive, so a point on a shared edge belongs to one
                    // button only.
                    val pressed = x >= it.left && x < it.right && y >= it.top && y < it.bottom
                    if (pressed != it.isPressed) {
                        // Vibrates only when a child becomes pressed, never on release or while
                        // the finger stays on the same button.
                        if (pressed && !it.isPressed) {
                            haptics.vibrate()
                        }
                        it.isPressed = pressed
                    }
                }
            }
        }
        return true
    }

    override fun onSaveInstanceState(): Parcelable {
        return GroupTitleView2(super.onSaveInstanceState(), selectedTool, lastDrawTool)
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        // Any other Parcelable type throws IllegalArgumentException. Null is accepted and only
        // restores the superclass state.
        require(state is GroupTitleView2?)

        super.onRestoreInstanceState(state?.superState)
        state?.let {
            // selectTool can overwrite lastDrawTool with the restored tool, so the saved
            // lastDrawTool is assigned afterwards to make the saved value win.
            selectTool(state.selectedTool)

            lastDrawTool = state.lastDrawTool
        }
    }

    /**
     * Every addView overload throws, so children can only be the buttons created in init.
     */
    override fun addView(child: View) {
        throw UnsupportedOperationException("You cannot add views to ToolsView")
    }

    override fun addView(
        child: View,
        params: ViewGroup.LayoutParams?,
    ) {
        throw UnsupportedOperationException("You cannot add views to ToolsView")
    }

    override fun addView(
        child: View,
        index: Int,
    ) {
        throw UnsupportedOperationException("You cannot add views to ToolsView")
    }

    override fun addView(
        child: View,
        index: Int,
        params: ViewGroup.LayoutParams?,
    ) {
        throw UnsupportedOperationException("You cannot add views to ToolsView")
    }

    override fun addView(
        child: View,
        width: Int,
        height: Int,
    ) {
        throw UnsupportedOperationException("You cannot add views to ToolsView")
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)

        // Propagate the enabled state to every tool button so it is shown properly
        for (child in children) {
            // onTouchEvent also checks isEnabled, so a disabled bar neither presses nor clicks
            // anything.
            child.isEnabled = enabled
        }
    }
}
