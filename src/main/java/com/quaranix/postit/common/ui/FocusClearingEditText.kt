/*
 * An edit text that drops focus and hides the keyboard on Done, drops focus on back release, and
 * reports selection changes to an optional listener.
 */
package com.quaranix.postit.common.ui

import app.board.layout.SelectionListener
import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.PointerIcon
import android.view.inputmethod.EditorInfo
import androidx.appcompat.widget.AppCompatEditText
import viewutil.hideSoftInputMethod

/** An [AppCompatEditText] that clears its focus when editing is done or the back key is released. */
open class FocusClearingEditText(context: Context, attrs: AttributeSet?) : AppCompatEditText(context, attrs, 0) {
  final override fun onEditorAction(actionId: Int) {
    super.onEditorAction(actionId)
    if (actionId == EditorInfo.IME_ACTION_DONE) {
      clearFocus()
      hideSoftInputMethod(this)
    }
  }

  /**
   * Clears focus on back key-up but still returns super's result, so event handling is unchanged.
   */
  final override fun onKeyPreIme(keyCode: Int, event: KeyEvent) = super.onKeyPreIme(keyCode, event).also {
    when (keyCode) {
      KeyEvent.KEYCODE_BACK -> if (event.action == KeyEvent.ACTION_UP) clearFocus()
    }
  }

  /**
   * When not focusable, returns the view's own pointerIcon instead of the default resolution.
   */
  final override fun onResolvePointerIcon(event: MotionEvent?, pointerIndex: Int): PointerIcon? = if (!isFocusable) {
    pointerIcon
  } else {
    super.onResolvePointerIcon(event, pointerIndex)
  }

  var selectionListener: SelectionListener? = null

  /**
   * Every change is passed on after super; with no listener nothing is called.
   */
  final override fun onSelectionChanged(selStart: Int, selEnd: Int) {
    super.onSelectionChanged(selStart, selEnd)
    selectionListener?.invoke(selStart, selEnd)
  }
}
