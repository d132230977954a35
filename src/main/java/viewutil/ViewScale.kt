package viewutil

import android.view.View
import android.view.inputmethod.InputMethodManager

/** Scales the view evenly on both axes. */
fun setScale(view: View, scale: Float) {
    view.scaleX = scale
    view.scaleY = scale
}

/** The view's even scale (its horizontal one). */
fun getScale(view: View): Float = view.scaleX

/** Hides the soft keyboard shown for the view's window. */
fun hideSoftInputMethod(view: View) {
    val imm = view.context.getSystemService(InputMethodManager::class.java)
    imm?.hideSoftInputFromWindow(view.windowToken, 0)
}
