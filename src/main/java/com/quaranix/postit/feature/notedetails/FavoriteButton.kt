package com.quaranix.postit.feature.notedetails

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable
import androidx.appcompat.widget.AppCompatImageButton
import app.settings.preference.ActionClickListener

/**
 * The favorites widget: an [AppCompatImageButton] that behaves like a checkable checkbox.
 *
 * [jumpDrawablesToCurrentState] is overridden to do nothing, so drawable state changes keep their
 * transitions; the state is only jumped explicitly on attach, on detach and when the checked state
 * changes while the view is not shown.
 */
class FavoriteButton
@JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet,
) : AppCompatImageButton(context, attrs, 0), Checkable {
  
  companion object {
    private val CHECKABLE_STATE_SET = intArrayOf(android.R.attr.state_checkable)
    private val CHECKABLE_CHECKED_STATE_SET = intArrayOf(android.R.attr.state_checkable, android.R.attr.state_checked)
  }
  
  private var checked: Boolean = false

  // Left empty so framework calls do not cut short state transitions; explicit jumps call super.
  override fun jumpDrawablesToCurrentState() {}

  // The own override does nothing, so the super implementation is called directly.
  override fun onAttachedToWindow() {
    super.onAttachedToWindow()
    super.jumpDrawablesToCurrentState()
  }

  // See onAttachedToWindow.
  override fun onDetachedFromWindow() {
    super.onDetachedFromWindow()
    super.jumpDrawablesToCurrentState()
  }
  
  override fun getAccessibilityClassName(): CharSequence {
    // Pose as a checkbox for accessibility services.
    return "android.widget.CheckBox"
  }
  
  override fun isChecked(): Boolean = checked
  
  override fun setChecked(checked: Boolean) {
    updateChecked(checked)
  }

  override fun toggle() {
    updateChecked(!this.checked)
  }
  
  override fun onCreateDrawableState(extraSpace: Int): IntArray {
    // Two extra slots are reserved for the checkable and checked states merged below.
    val drawableState = super.onCreateDrawableState(extraSpace + 2)
    val checked = checked
    if (checked) {
      // The checked set holds both checkable and checked, so selectors keyed on either still
      // match.
      return mergeDrawableStates(drawableState, CHECKABLE_CHECKED_STATE_SET)
    }
    return mergeDrawableStates(drawableState, CHECKABLE_STATE_SET)
  }
  
  var onCheckedChangeListener: ((FavoriteButton, Boolean) -> Unit)? = null
  
  init {
    // Clicks go through ActionClickListener, not toggle() directly.
    setOnClickListener(ActionClickListener(7, this))
  }
  
  fun updateChecked(value: Boolean) {
    // Setting the same value again is a no-op, so no redraw and no jump happen.
    if (value != checked) {
      checked = value
      // Implicitly invalidates. Calls onCreateDrawableState.
      refreshDrawableState()

      // Animate the change only while the view is actually shown; otherwise jump straight to the
      // new state.
      if (visibility == View.VISIBLE) {
        // A visible view with a visible parent returns before the jump, keeping the transition
        // animated.
        val parent = parent as View?
        if (parent == null || parent.visibility == View.VISIBLE) {
          return
        }
      }
      // Reached when this view or its parent is not visible, so the new state shows at once when
      // it is next shown.
      super.jumpDrawablesToCurrentState()
    }
  }

}
